/*
 * Adapts the profile skin-type form for onboarding: after the parent builds the view, it hides the
 * toolbar, relabels the next button and shows the tv_text view. Completing the step opens the
 * onboarding skin-type screen.
 */
package com.pritano.fragments.onboarding

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pritano.R
import com.pritano.fragments.profile.FillSkinTypeFragment
import com.pritano.utils.UIUtils

class OnBoardingFillSkinTypeFragment: FillSkinTypeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so that the parent's view setup is already in place. INVISIBLE
        // hides the toolbar but keeps its space in the layout.
        view.findViewById<View>(R.id.toolbar).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.btn_next).setText(R.string.next_step)
        UIUtils.visibility(true, view.findViewById(R.id.tv_text))
    }

    override fun navigateToNextStep() {
        navigate(R.id.screen_onboarding_skin_type)
    }
}
