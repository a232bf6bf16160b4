/*
 * Shows recent scans as fixed-width cards with the scanned object's name, the scan date and a
 * rounded, centre-cropped photo. The width is set once per view at creation from
 * UIUtils.getScreenWidth(0.4f), replacing the width item_last_scanning declares. The 10 dp corner
 * radius is converted to pixels once per adapter.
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
import com.pritano.entities.ScanEntity
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import androidx.recyclerview.widget.RecyclerView

class LastScanningRecyclerViewAdapter(context: Context,
                                      items: MutableList<ScanEntity>) :
        BaseListRecyclerViewAdapter<LastScanningRecyclerViewAdapter.ViewHolder, ScanEntity>(context, items) {

    private val photoCornerRadius = UIUtils.dpToPxInt(10f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_last_scanning, parent, false)
        // Set at creation rather than at binding because the width does not depend on the item.
        itemView.layoutParams.width = UIUtils.getScreenWidth(0.4f)
        return ViewHolder(itemView).apply { addItemClickListener(itemView, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item leaves the holder with its previous content.
        val item = getItem(position) ?: return

        // A null object name becomes an empty string, so a recycled holder does not keep the
        // previous scan's title.
        holder.tvTitle.text = item.scanObjectName ?: ""
        holder.tvDate.text = item.dateString

        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped frame.
        Glide.with(context)
                .load(item.photoUri)
                .thumbnail()
                .transform(CenterCrop(), RoundedCorners(photoCornerRadius))
                .into(holder.ivPhoto)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
    }

}
