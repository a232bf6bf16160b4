/*
 * Profile list holder for a text row, open so RowViewHolder can reuse it; bind fills the title,
 * shows the value only when it is a String, and picks a background from the adapter's group
 * position checks.
 */
package com.pritano.fragments.profile.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity

open class InputRowViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_row, 50) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)

    private val tvValue = itemView.findViewById<TextView>(R.id.tv_value)

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        tvTitle.setText(item.titleResId)
        // Any non-String value, including null, hides the value with INVISIBLE rather than GONE,
        // so the row keeps its space.
        when (item.value) {
            is String -> {
                tvValue.visibility = View.VISIBLE
                tvValue.text = item.value
            }
            else -> {
                tvValue.visibility = View.INVISIBLE
            }
        }

        when {
            // Start is checked first, so a position that is both start and end gets the
            // top-rounded background.
            adapter.isStartGroup(position) ->
                itemView.setBackgroundResource(R.drawable.white_top_rounded_btn)
            adapter.isEndGroup(position) ->
                itemView.setBackgroundResource(R.drawable.white_bottom_rounded_btn)
            else ->
                itemView.setBackgroundResource(R.drawable.white_btn)
        }
    }
}
