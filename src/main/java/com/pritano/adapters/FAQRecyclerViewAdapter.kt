/*
 * Lists FAQ entries, each shown by its title string resource. The root view of item_faq is itself
 * a TextView, so the holder keeps no child references and binding casts itemView straight to
 * TextView. Item pairs a title resource with an optional text resource that defaults to null.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import androidx.recyclerview.widget.RecyclerView

class FAQRecyclerViewAdapter(context: Context,
                             items: List<Item>) :
        BaseListRecyclerViewAdapter<FAQRecyclerViewAdapter.ViewHolder, FAQRecyclerViewAdapter.Item>(context, items) {

    data class Item(@StringRes val titleResId: Int, @StringRes val textResId: Int? = null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        return ViewHolder(itemView).apply { addItemClickListener(itemView, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item leaves the recycled row with its old title.
        val item = getItem(position) ?: return
        (holder.itemView as TextView).setText(item.titleResId)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
