/*
 * Profile list holder that offsets its row by a 20 dp top margin and reports its btn_watch_ads
 * button as the clickable view; binding leaves the inflated layout unchanged.
 */
package com.pritano.fragments.profile.holders

import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity
import com.pritano.utils.UIUtils

class FreeResultViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_get_free_result) {

    private val btWatch = itemView.findViewById<View>(R.id.btn_watch_ads)

    init {
        (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = UIUtils.dpToPxInt(20f)
    }

    /**
     * Returns the button looked up once at construction, so every access yields the same view.
     */
    override val clickableView: View
        get() = btWatch

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        // Empty
    }

}
