/*
 * Shows the result screen for the skin type stored in user preferences: a photo, plus name, result
 * and info strings, all chosen by the same index. A missing skin type falls back to index 0. Back
 * pops two entries when exactly two are on the stack. The next button calls a hook that does
 * nothing here and is meant for subclasses.
 */
package com.pritano.fragments.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.UserPreferences
import javax.inject.Inject

open class SkinTypeFragment : BaseFragment() {

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * Position i holds the photo for stored skin type i, so positions run from 0 to 5. The three
     * string arrays are indexed the same way.
     */
    private val skinTypePhotos = listOf(
        R.drawable.skin_type_1,
        R.drawable.skin_type_2,
        R.drawable.skin_type_3,
        R.drawable.skin_type_4,
        R.drawable.skin_type_5,
        R.drawable.skin_type_6
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_skin_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvResult = view.findViewById<TextView>(R.id.tv_result)
        val ivPhoto = view.findViewById<ImageView>(R.id.iv_photo)
        val tvInfo = view.findViewById<TextView>(R.id.tv_info)
        // Every lookup uses the same stored value, with null mapped to 0. For example, a value of
        // 3 picks the fourth photo and the fourth entry of each array.
        ivPhoto.setImageResource(skinTypePhotos[userPreferences.getSkinType() ?: 0])
        tvName.text = resources.getStringArray(R.array.skin_type_name)[userPreferences.getSkinType() ?: 0]
        tvResult.text = resources.getStringArray(R.array.skin_type_result)[userPreferences.getSkinType() ?: 0]
        tvInfo.text = resources.getStringArray(R.array.skin_type_info)[userPreferences.getSkinType() ?: 0]

        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }
        view.findViewById<View>(R.id.btn_next).setOnClickListener {
            navigateToNextStep()
        }
    }

    override fun popBackStack(): Boolean {
        // With exactly two entries, both are popped together; otherwise this does a single normal
        // pop.
        return if (getBackStackEntryCount() == 2) {
            popBackStack(2)
        } else super.popBackStack()
    }

    /**
     * Does nothing here; subclasses override it to continue a flow.
     */
    protected open fun navigateToNextStep() {
        //empty
    }

}
