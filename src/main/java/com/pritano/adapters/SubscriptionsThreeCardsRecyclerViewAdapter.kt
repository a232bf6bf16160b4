/*
 * Shows subscription products as cards and gives position 1 its own highlighted layout. Each card
 * gets a badge chosen by position, the product name, a scan count read from SubscribePreferences
 * by product id, and a price line. The price line is either the store's price string or, when that
 * preference flag is on, a computed weekly price. Card clicks go to the base adapter's click
 * listener.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritano.R
import com.pritano.entities.ProductDetailsEntity
import com.pritano.preferences.SubscribePreferences
import com.pritano.utils.LogUtils
import com.pritano.utils.StringUtils
import com.pritano.utils.UIUtils
import java.util.Currency
import java.util.Locale

class SubscriptionsThreeCardsRecyclerViewAdapter(
    context: Context,
    private val subscriptionPreferences: SubscribePreferences
) : SubscriptionsRecyclerViewAdapter(context, emptyList()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionsRecyclerViewAdapter.ViewHolder {
        // The view type comes from getItemViewType, so only position 1 inflates the popular
        // layout.
        val resId = when (viewType) {
            VIEW_TYPE_NORMAL -> R.layout.item_subscription_grid_normal
            else -> R.layout.item_subscription_grid_popular
        }

        val itemView = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        val holder = ViewHolder(itemView)
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = UIUtils.dpToPxInt(20f)

        // Only the content view gets the click handler, and the holder is stored with it so the
        // position is read when the view is clicked.
        addItemClickListener(holder.vContent, holder)

        return holder
    }

    override fun onBindViewHolder(holder: SubscriptionsRecyclerViewAdapter.ViewHolder, position: Int) {
        // getItem returns null for a position outside the list, and the holder is then left
        // unbound.
        getItem(position)?.run {
            holder.tvBadge.text = getBadge(position)
            holder.tvTitle.text = name
            holder.tvDesc.text = getDesc(this)
            holder.tvPrice.text = getPrice(this)
        }
    }

    override fun getItemViewType(position: Int): Int = if (position == 1) VIEW_TYPE_POPULAR else VIEW_TYPE_NORMAL

    private fun getBadge(position: Int): String {
        // Positions past 2 fall back to the popular badge text.
        val resId = when (position) {
            0 -> R.string.save_30
            1 -> R.string.most_popular
            2 -> R.string.save_60
            else -> R.string.most_popular
        }

        return context.getString(resId)
    }

    private fun getDesc(item: ProductDetailsEntity): String {
        val scans = subscriptionPreferences.getProductScansCount(item.productId.id)
        return context.getString(R.string.subscription_scans_count_format, scans)
    }

    private fun getPrice(item: ProductDetailsEntity): String {
        if (!subscriptionPreferences.isEnabledSubscriptionThreeScreenWeekPrice()) {
            return item.price
        }

        // Converts the total price to a weekly one, treating the parsed billing period as a number
        // of days. Example: 9,990,000 micros is 9.99; with a divider of 30 that is 0.333 per day
        // and 2.331 per week, shown as the currency symbol followed by 2.33.
        val priceString = try {
            val priceAmount = item.priceAmountMicros / 1_000_000.0
            val divider = StringUtils.parseBillingPeriod(item.billingPeriod)
            val pricePerDay = priceAmount / divider
            val pricePerWeek = pricePerDay * 7

            val currency = Currency.getInstance(item.priceCurrencyCode)
            String.format(Locale.US, "%s%.2f", currency.symbol, pricePerWeek)
        } catch (e: Exception) {
            LogUtils.error(TAG, "parse json: $item", e)
            "error"
        }

        return context.getString(R.string.subscription_week_price, priceString)
    }

    companion object {
        private const val TAG = "SubscriptionsThreeCardsRecyclerViewAdapter"
        private const val VIEW_TYPE_NORMAL = 1
        private const val VIEW_TYPE_POPULAR = 2
    }
}
