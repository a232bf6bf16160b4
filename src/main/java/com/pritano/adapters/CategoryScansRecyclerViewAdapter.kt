/*
 * Lists scan objects and marks each with the risk circle, date and photo of its last scan, or with
 * a plain look when it has no last scan. Colours and the corner radius are resolved once, when the
 * adapter is built, and reused on every bind. Holders are recycled, so onBindViewHolder sets the
 * text colour, visibility and photo on both branches, and nothing from an earlier row carries
 * over.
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
import com.pritano.entities.ScanObjectEntity
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import androidx.recyclerview.widget.RecyclerView

class CategoryScansRecyclerViewAdapter(context: Context,
                                       items: MutableList<ScanObjectEntity>) :
        BaseListRecyclerViewAdapter<CategoryScansRecyclerViewAdapter.ViewHolder, ScanObjectEntity>(context, items) {

    /**
     * 10 dp converted to whole pixels, used by RoundedCorners on scan photos.
     */
    private val photoCornerRadius = UIUtils.dpToPxInt(10f)

    private val defaultColor = UIUtils.getColor(R.color.black)
    private val riskColor = UIUtils.getColor(R.color.high_risk)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_category_scan, parent, false)
        return ViewHolder(itemView).apply { addItemClickListener(itemView, this) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item skips binding and leaves the holder's previous content in place.
        val item = getItem(position) ?: return

        holder.tvTitle.text = item.name
        // An object without a last scan is made non-clickable, and the flag is reset on every
        // bind.
        holder.itemView.isClickable = item.lastScan != null

        item.lastScan?.let { scan ->
            // Risk level 2 is medium, 3 is high, anything else is shown as low
            val riskCircleResId = when(scan.riskLevel) {
                ScanEntity.RISK_LEVEL_MEDIUM -> R.drawable.medium_risk_circle
                ScanEntity.RISK_LEVEL_HIGH -> R.drawable.high_risk_circle
                else -> R.drawable.low_risk_circle
            }
            holder.ivResult.setImageResource(riskCircleResId)
            // Only high risk switches the title to riskColor; medium and low keep black.
            val color = if (scan.riskLevel == ScanEntity.RISK_LEVEL_HIGH) this.riskColor else this.defaultColor
            holder.tvTitle.setTextColor(color)
            holder.tvDate.text = scan.dateString
            // Date and result circle are shown again here because the no-scan branch may have
            // hidden them in this recycled holder.
            UIUtils.visibility(true, holder.ivResult, holder.tvDate)

            Glide.with(context)
                    .load(scan.photoUri)
                    .thumbnail()
                    .transform(CenterCrop(), RoundedCorners(photoCornerRadius))
                    .into(holder.ivPhoto)
        } ?: {
            // The let block ends with Glide's into(...), which returns a non-null target. So this
            // lambda, run at once by the trailing (), executes only when lastScan is null.
            holder.tvTitle.setTextColor(defaultColor)
            UIUtils.visibility(false, holder.ivResult, holder.tvDate)

            // Loading the empty-photo drawable through Glide also replaces any scan photo request
            // the recycled holder still had on ivPhoto.
            Glide.with(context)
                    .load(R.drawable.empty_scan_object_photo)
                    .into(holder.ivPhoto)
        }()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val ivResult: ImageView = itemView.findViewById(R.id.iv_result)
    }

}
