/*
 * Presents the special offer as a single-product subscribe screen. Filtering, the continue button
 * and the close timeout handling come from SubscribeOneCardFragment. Every text, the close timeout
 * and the product sku are read from the special offer preferences.
 */
package com.pritano.fragments.subscribe

import com.pritano.entities.ProductDetailsEntity
import com.pritano.utils.UIUtils

class SpecialOfferSubscribeFragment : SubscribeOneCardFragment() {

    override val title: String
        get() = subscribePreferences.specialOfferScreenTitle

    override val subTitle: String
        get() = subscribePreferences.specialOfferScreenSubTitle

    override val description: String
        get() = subscribePreferences.specialOfferScreenDescription

    override val buttonText: String
        get() = subscribePreferences.specialOfferScreenButtonText

    override val showCloseButtonTimeout: Int
        get() = subscribePreferences.specialOfferScreenCloseButtonTimeout

    override val itemProductId: String
        get() = subscribePreferences.specialOfferScreenSku

    override fun checkCloseButtonTimeout(): Boolean = true

    override fun showSubscriptions(subscriptions: List<ProductDetailsEntity>) {
        super.showSubscriptions(subscriptions)
        // The gallery is hidden after the parent has shown the product, so it stays off on this
        // screen.
        UIUtils.visibility(false, galleryView)
    }
}
