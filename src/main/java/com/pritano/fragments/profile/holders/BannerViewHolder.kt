/*
 * Profile list holder for a banner row: the shared adapter holder inflates its layout, this holder
 * only adds a 20 dp top margin, and binding sets no data.
 */
package com.pritano.fragments.profile.holders

import android.view.ViewGroup
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity
import com.pritano.utils.UIUtils

class BannerViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_banner) {

    /**
     * The as? cast skips the margin when the layout params carry no margins.
     */
    init {
        (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UIUtils.dpToPxInt(20f)
    }

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        // Empty
    }
}
