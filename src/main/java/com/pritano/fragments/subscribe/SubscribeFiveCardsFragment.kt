/*
 * Subscribe screen offering the week, month and year plans plus the one and five photo packs. The
 * base fragment's loaded products pass through filterSubscriptions, which keeps only those five
 * ids and orders them by getWeight. Texts and the close timeout come from the five-card
 * preferences, and closing may redirect to the special offer screen.
 */
package com.pritano.fragments.subscribe

import com.pritano.R
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.navigation.NavigationController

class SubscribeFiveCardsFragment : BaseSubscribeFragment() {
    private val productIdList = listOf(
        ProductId.WEEK,
        ProductId.MONTH,
        ProductId.YEAR,
        ProductId.ONE_PHOTO,
        ProductId.FIVE_PHOTO,
    )

    override val title: String
        get() = subscribePreferences.subscriptionFiveScreenTitle

    override val subTitle: String
        get() = subscribePreferences.subscriptionFiveScreenSubTitle

    override val description: String
        get() = subscribePreferences.subscriptionFiveScreenDescription

    override val buttonText: String
        get() = subscribePreferences.subscriptionFiveScreenButtonText

    override val showCloseButtonTimeout: Int
        get() = subscribePreferences.subscriptionFiveScreenCloseButtonTimeout

    /**
     * Sort key for filterSubscriptions that puts photo packs before plans, so an input of YEAR,
     * ONE_PHOTO, WEEK is shown as ONE_PHOTO, WEEK, YEAR.
     */
    private fun getWeight(productId: ProductId): Int = when (productId) {
        ProductId.ONE_PHOTO -> 1
        ProductId.FIVE_PHOTO -> 2
        ProductId.WEEK -> 3
        ProductId.MONTH -> 4
        ProductId.YEAR -> 5
        else -> 0
    }

    override fun filterSubscriptions(subscriptions: List<ProductDetailsEntity>): List<ProductDetailsEntity> {
        return subscriptions.filter { details ->
            productIdList.contains(details.productId)
        }.sortedWith { d1, d2 -> getWeight(d1.productId).compareTo(getWeight(d2.productId)) }
    }

    override fun onCloseClick() {
        // Outside onboarding and with the special offer enabled, the special offer screen opens as
        // a child instead of running the base close action.
        if (fromOnboarding().not() && subscribePreferences.isEnabledSpecialOfferScreen()) {
            if (fromOnboarding().not()) {
                val options = NavigationController.CustomOptions.Builder().isChild(true).build()
                navigate(R.id.screen_subscribe_special_offer, options = options)
            } else {
                navigate(R.id.screen_subscribe_special_offer)
            }
        } else {
            super.onCloseClick()
        }
    }
}
