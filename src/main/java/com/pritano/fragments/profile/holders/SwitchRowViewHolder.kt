/*
 * Profile list holder for a toggle row: bind sets the title, shows a Boolean value on the switch,
 * and picks the grouped background the same way as the text row.
 */
package com.pritano.fragments.profile.holders

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity

class SwitchRowViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_switch, 50) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)

    private val btnSwitch = itemView.findViewById<SwitchCompat>(R.id.btn_switch)

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        tvTitle.setText(item.titleResId)
        // Any value that is not a Boolean, including null, leaves the switch unchecked.
        btnSwitch.isChecked = item.value as? Boolean ?: false

        when {
            // Start is checked before end, so a position that is both gets the top-rounded
            // background.
            adapter.isStartGroup(position) ->
                itemView.setBackgroundResource(R.drawable.white_top_rounded_btn)
            adapter.isEndGroup(position) ->
                itemView.setBackgroundResource(R.drawable.white_bottom_rounded_btn)
            else ->
                itemView.setBackgroundResource(R.drawable.white_btn)
        }
    }
}
