/*
 * Shows GalleryView items as an icon with an optional title, all titles drawn in one colour the
 * caller supplies. Clicks are registered on the icon image rather than on the whole item view.
 * Each bind sets the icon, the colour and the title's visibility, so a recycled holder adopts the
 * new item's state.
 */
package com.pritano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritano.R
import com.pritano.adapters.base.BaseListRecyclerViewAdapter
import com.pritano.utils.UIUtils
import com.pritano.views.GalleryView
import androidx.recyclerview.widget.RecyclerView

class GalleryRecyclerViewAdapter(context: Context,
                                 items: List<GalleryView.Item>,
                                 val textColor: Int
) : BaseListRecyclerViewAdapter<GalleryRecyclerViewAdapter.ViewHolder, GalleryView.Item>(context, items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(itemView).apply { addItemClickListener(ivPhoto, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return

        holder.ivPhoto.setImageResource(item.iconResId)
        holder.tvTitle.setTextColor(textColor)
        // For a null titleResId the old text stays in the recycled view but is hidden on the next
        // line, so an item without a title shows only its icon.
        item.titleResId?.let { holder.tvTitle.setText(it) }
        UIUtils.visibility(item.titleResId != null, holder.tvTitle)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_gallery_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_gallery_title)

    }

}
