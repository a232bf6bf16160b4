/*
 * Profile list holder for a section header: it looks up the title view once and, on each bind,
 * shows the entry's title.
 */
package com.pritano.fragments.profile.holders

import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity

class HeaderViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_header) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        // Passing a resource id makes setText resolve the string at bind time.
        tvTitle.setText(item.titleResId)
    }
}
