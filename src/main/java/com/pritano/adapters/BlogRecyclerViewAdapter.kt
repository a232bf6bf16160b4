/*
 * Shows blog entries as cards with a title and a remotely loaded image, and lets the caller fix
 * each card's height and side margins. onCreateViewHolder inflates item_blog, applies those sizes
 * to the new view and passes it with its holder to the base class's addItemClickListener.
 * onBindViewHolder then fills a reused holder for each position, with Glide fetching item.imageUrl
 * into ivPhoto.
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
import com.pritano.entities.BlogEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import androidx.recyclerview.widget.RecyclerView

class BlogRecyclerViewAdapter(context: Context,
                              items: List<BlogEntity>,
                              private val itemHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                              private val marginHorizontal: Int = 0
) : BaseListRecyclerViewAdapter<BlogRecyclerViewAdapter.ViewHolder, BlogEntity>(context, items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_blog, parent, false)
        // The cast relies on RecyclerView giving an inflated child margin-aware params. Top and
        // bottom margins are set to 0 here, which overrides any vertical margins from the layout.
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = itemHeight
        layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0)
        return ViewHolder(itemView).apply { addItemClickListener(itemView, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If getItem gives null for this position, the holder keeps whatever it was last bound to.
        val item = getItem(position) ?: return

        holder.tvTitle.text = item.title

        // no_image covers both the wait and a failed load, and CenterCrop fills the image view
        // without stretching.
        Glide.with(context)
                .load(item.imageUrl)
                .placeholder(R.drawable.no_image)
                .thumbnail()
                .error(R.drawable.no_image)
                .transform(CenterCrop())
                .into(holder.ivPhoto)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

    }

}
