/*
 * Subscribe screen showing the three special plans, week, month and year, as cards in a
 * three-column grid with its own adapter. Loaded products are narrowed to those three ids and
 * ordered by a list of ids from preferences. Title, subtitle, description, button text and close
 * timeout also come from the three-card preferences. The gallery is hidden, and the choose heading
 * gets the plan title.
 */
package com.pritano.fragments.subscribe

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.SubscriptionsRecyclerViewAdapter
import com.pritano.adapters.SubscriptionsThreeCardsRecyclerViewAdapter
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.utils.UIUtils

class SubscribeThreeCardsFragment : BaseSubscribeFragment() {
    private val productIds = listOf(
        ProductId.SPECIAL_WEEK,
        ProductId.SPECIAL_MONTH,
        ProductId.SPECIAL_YEAR
    )

    override val title: String
        get() = subscribePreferences.subscriptionThreeScreenTitle

    override val subTitle: String
        get() = subscribePreferences.subscriptionThreeScreenSubTitle

    override val description: String
        get() = subscribePreferences.subscriptionThreeScreenDescription

    override val buttonText: String
        get() = subscribePreferences.subscriptionThreeScreenButtonText

    override val showCloseButtonTimeout: Int
        get() = subscribePreferences.subscriptionThreeScreenCloseButtonTimeout

    override fun provideSubscriptionsAdapter(): SubscriptionsRecyclerViewAdapter {
        return SubscriptionsThreeCardsRecyclerViewAdapter(requireContext(), subscribePreferences)
    }

    override fun provideSubscriptionsLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(requireContext(), 3)
    }

    override fun filterSubscriptions(subscriptions: List<ProductDetailsEntity>): List<ProductDetailsEntity> {
        val preferenceItems = subscribePreferences.subscriptionThreeScreenItemsOrdering

        return subscriptions.filter { product ->
            productIds.contains(product.productId)
        }.sortedBy {
            // The key is the id's position in the preference ordering, and an id missing from it
            // gets 0, tying with the first entry. sortedBy keeps tied items in input order. With
            // an ordering of year then week, year and the missing month both get 0 and come before
            // week.
            preferenceItems.indexOf(it.productId.id).let { index -> if (index == -1) 0 else index }
        }
    }

    override fun setupViews() {
        super.setupViews()
        UIUtils.visibility(false, galleryView)
    }

    override fun showSubscriptions(allSubscriptions: List<ProductDetailsEntity>) {
        super.showSubscriptions(allSubscriptions)
        tvChooseSubscriptionTitle?.setText(R.string.subscription_plan_title)
    }
}
