/*
 * Shows notifications as list cards, each with the entity's message and a delete icon;
 * BaseListRecyclerViewAdapter supplies getItem and addItemClickListener, and this adapter only
 * inflates, sizes and binds the rows.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.entities.NotificationEntity
import com.pritano.utils.UIUtils

class NotificationsRecyclerViewAdapter(
    context: Context,
    items: List<NotificationEntity>
) : BaseListRecyclerViewAdapter<NotificationsRecyclerViewAdapter.ViewHolder, NotificationEntity>(
    context,
    items
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification, parent, false)
        // Every created row gets its width set to UIUtils.getScreenWidth(0.7f) in place of the
        // inflated layout's width, so all cards share one width taken from the screen.
        view.layoutParams.width = UIUtils.getScreenWidth(0.7f)
        val viewHolder = ViewHolder(view)
        // Only the delete icon is passed to addItemClickListener, and only once per holder at
        // creation, so binding never registers it again.
        addItemClickListener(viewHolder.ivDelete, viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = getItem(position) ?: return
        holder.tvTitle.text = notification.message
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }
}
