/*
 * Subscribe screen built around one product chosen by an id from preferences. filterSubscriptions
 * finds that product in the loaded list, stores it in productEntity and returns it as the only
 * item to show. The continue button then buys that stored product, and subclasses change where the
 * id comes from by overriding itemProductId.
 */
package com.pritano.fragments.subscribe

import com.pritano.entities.ProductDetailsEntity
import com.pritano.utils.UIUtils

open class SubscribeOneCardFragment : BaseSubscribeFragment() {
    private var productEntity: ProductDetailsEntity? = null

    override val title: String
        get() = subscribePreferences.subscriptionOneScreenTitle

    override val subTitle: String
        get() = subscribePreferences.subscriptionOneScreenSubTitle

    override val description: String
        get() = subscribePreferences.subscriptionOneScreenDescription

    override val buttonText: String
        get() = subscribePreferences.subscriptionOneScreenButtonText

    override val showCloseButtonTimeout: Int
        get() = subscribePreferences.subscriptionOneScreenCloseButtonTimeout

    override fun setupViews() {
        super.setupViews()
        // Does nothing until filterSubscriptions has found a match, so a click before loading or
        // with an unknown id is ignored.
        btContinue?.setOnClickListener {
            val productEntity =
                (productEntity as? ProductDetailsEntity) ?: return@setOnClickListener
            onProductClicked(productEntity)
        }
    }

    protected open val itemProductId: String?
        get() = subscribePreferences.subscriptionOneScreenProductId

    override fun filterSubscriptions(subscriptions: List<ProductDetailsEntity>): List<ProductDetailsEntity> {
        val id = itemProductId
        // The first match wins. With no match productEntity is null and the shown list is empty.
        productEntity = subscriptions.firstOrNull { it.productId.id == id }
        return productEntity?.let { listOf(it) } ?: listOf()
    }

    override fun showSubscriptions(allSubscriptions: List<ProductDetailsEntity>) {
        super.showSubscriptions(allSubscriptions)
        // Both choose headings are hidden after the base display, since only one product is
        // offered.
        UIUtils.visibility(false, tvChooseProductTitle, tvChooseSubscriptionTitle)
    }
}
