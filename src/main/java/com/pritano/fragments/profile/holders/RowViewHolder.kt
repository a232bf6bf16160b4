/*
 * Reuses the text row layout and binding but hides its arrow icon once at construction.
 */
package com.pritano.fragments.profile.holders

import android.view.View
import android.view.ViewGroup
import com.pritano.R

class RowViewHolder(parent: ViewGroup) : InputRowViewHolder(parent) {

    init {
        itemView.findViewById<View>(R.id.iv_arrow).visibility = View.GONE
    }

}
