/*
 * Lists scan categories with the number of scan objects in each. The title string comes from
 * CategoryEntity.getTitleResIdByType for the category's type. Clickability follows the count: a
 * category with scanObjectsCount 0 shows "0" and cannot be tapped, while one with 3 shows "3" and
 * can.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.entities.CategoryEntity
import androidx.recyclerview.widget.RecyclerView

class HistoryRecyclerViewAdapter(context: Context,
                                 items: MutableList<CategoryEntity>) :
        BaseListRecyclerViewAdapter<HistoryRecyclerViewAdapter.ViewHolder, CategoryEntity>(context, items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        return ViewHolder(itemView).apply { addItemClickListener(itemView, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item skips binding entirely.
        val item = getItem(position) ?: return

        holder.tvTitle.setText(CategoryEntity.getTitleResIdByType(item.type))
        val count = item.scanObjectsCount
        holder.tvValue.text = count.toString()
        // Set on every bind because a recycled holder would otherwise keep the previous row's
        // clickable state.
        holder.itemView.isClickable = count > 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvValue: TextView = itemView.findViewById(R.id.tv_value)

    }
}
