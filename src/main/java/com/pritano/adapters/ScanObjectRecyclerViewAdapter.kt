/*
 * Lists saved scans, each row showing the scan's date string, a ScanResultView for the scan and a
 * delete icon. The delete icon goes to the base adapter's addItemClickListener, while taps on a
 * result go to the resultClickListener given to the constructor.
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
import com.pritano.entities.ScanEntity
import com.pritano.views.ScanResultView

class ScanObjectRecyclerViewAdapter(
    context: Context,
    items: List<ScanEntity>,
    private val resultClickListener: (String) -> Unit
) : BaseListRecyclerViewAdapter<ScanObjectRecyclerViewAdapter.ViewHolder, ScanEntity>(
    context,
    items
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan_object, parent, false)
        val viewHolder = ViewHolder(view)
        addItemClickListener(viewHolder.ivDelete, viewHolder)
        // Set up once per holder at creation: predicted photos are turned off and the adapter's
        // result listener is attached, so binding only has to supply the scan.
        with(viewHolder.scanResult) {
            showPredictPhotos = false
            setResultClickListener(this@ScanObjectRecyclerViewAdapter.resultClickListener)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scan = getItem(position) ?: return
        holder.tvDate.text = scan.dateString
        // setScan runs on every bind with the scan at this position, since holders are recycled.
        holder.scanResult.setScan(scan)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val scanResult: ScanResultView = itemView.findViewById(R.id.v_scan_result)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }
}
