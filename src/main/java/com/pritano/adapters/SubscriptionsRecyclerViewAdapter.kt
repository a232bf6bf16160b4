/*
 * Shows purchasable subscriptions as cards with a name, description, price and optional trial
 * badge. The card background vContent is the only view passed to addItemClickListener. The title,
 * description and price forward their taps to it, so a tap on any of them runs the same handler.
 * The class is open, so subclasses can extend it.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.entities.ProductDetailsEntity
import com.pritano.utils.StringUtils
import com.pritano.utils.UIUtils

open class SubscriptionsRecyclerViewAdapter(context: Context, items: List<ProductDetailsEntity>) :
    BaseListRecyclerViewAdapter<SubscriptionsRecyclerViewAdapter.ViewHolder, ProductDetailsEntity>(context, items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription, parent, false)
        // Each card gets a 10dp top margin set in code; the cast holds because RecyclerView's
        // layout params extend MarginLayoutParams.
        val viewHolder = ViewHolder(view)
        (viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            UIUtils.dpToPxInt(10f)
        addItemClickListener(viewHolder.vContent, viewHolder)
        return viewHolder
    }

    private fun getBadgeText(subscription: ProductDetailsEntity): String {
        // With no trial period the badge text is empty and onBindViewHolder hides the badge;
        // otherwise the parsed period is put into the trial badge format string.
        if (subscription.trialPeriod.isEmpty()) return ""
        val trialPeriod = StringUtils.parseBillingPeriod(subscription.trialPeriod)
        return context.getString(R.string.subscription_trial_badge_format, trialPeriod)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subscription = getItem(position) ?: return
        val badge = getBadgeText(subscription)
        holder.run {
            tvTitle.text = subscription.name
            tvDesc.text = subscription.description
            tvPrice.text = subscription.price
            tvBadge.text = badge
            UIUtils.visibility(badge.isNotEmpty(), tvBadge)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vContent: View = itemView.findViewById(R.id.v_item_bg)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvDesc: TextView = itemView.findViewById(R.id.tv_desc)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvBadge: TextView = itemView.findViewById(R.id.tv_badge)

        init {
            // Taps on these text views are forwarded through vContent.performClick(), reaching the
            // listener vContent was given in onCreateViewHolder.
            tvTitle.setOnClickListener { vContent.performClick() }
            tvDesc.setOnClickListener { vContent.performClick() }
            tvPrice.setOnClickListener { vContent.performClick() }
        }
    }
}
