/*
 * Profile list holder for the skin type card: it shows either a test prompt or a stored result,
 * and turns taps on three inner views into a click on the whole row tagged with an origin.
 */
package com.pritano.fragments.profile.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.pritano.R
import com.pritano.adapters.ProfileRecyclerViewAdapter
import com.pritano.entities.ProfileEntity

class SkinTypeViewHolder(parent: ViewGroup) :
    ProfileRecyclerViewAdapter.ViewHolder(parent, R.layout.item_profile_skin_type) {

    private val gTest: Group = itemView.findViewById(R.id.g_test)
    private val gResult: Group = itemView.findViewById(R.id.g_result)
    private val vTest: View = itemView.findViewById(R.id.v_profile_test_bg)
    private val tvSkinType: TextView = itemView.findViewById(R.id.tv_skin_type)
    private val btnTryAgain: View = itemView.findViewById(R.id.btn_try_again)

    /**
     * Listeners are set once per holder, not per bind, because the origin depends only on which
     * view was tapped.
     */
    init {
        vTest.setOnClickListener {
            performClick(ProfileEntity.Origin.SKIN_TYPE_TEST)
        }
        tvSkinType.setOnClickListener {
            performClick(ProfileEntity.Origin.SKIN_TYPE_INFO)
        }
        btnTryAgain.setOnClickListener {
            performClick(ProfileEntity.Origin.SKIN_TYPE_TEST_TRY_AGAIN)
        }
    }

    // Tags the item view with the clicked origin and forwards the click to it
    private fun performClick(origin: ProfileEntity.Origin) {
        // The tag is written before performClick so a click listener on the item view can read
        // tag_origin during the click.
        itemView.setTag(R.id.tag_origin, origin)
        itemView.performClick()
    }

    override fun bind(adapter: ProfileRecyclerViewAdapter, item: ProfileEntity, position: Int) {
        // A non-Int value, including null, counts as no result and shows the test group; an Int
        // indexes skin_type_name, so value 2 shows the array's third name.
        when (val value = item.value as? Int) {
            null -> {
                gTest.visibility = View.VISIBLE
                gResult.visibility = View.GONE
            }
            else -> {
                gTest.visibility = View.GONE
                gResult.visibility = View.VISIBLE
                tvSkinType.text = tvSkinType.context.resources.getStringArray(R.array.skin_type_name)[value]
            }
        }
    }
}
