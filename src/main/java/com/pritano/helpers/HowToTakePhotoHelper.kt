/*
 * Shows the how-to-take-photo screen until that screen reports back through a fragment result,
 * then runs hasSeenAction. After that report, launch skips the screen and runs the action
 * directly.
 */
package com.pritano.helpers

import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class HowToTakePhotoHelper(
        private val fragment: BaseFragment,
        private val hasSeenAction: () -> Unit
) {

    /**
     * The current time, cut to an Int and fixed on first use, tags the navigation so that only a
     * result carrying this same code is accepted.
     */
    private val requestCode by lazy { System.currentTimeMillis().toInt() }
    private var isHasSeen = false

    init {
        // The listener is registered in the constructor with the fragment as lifecycle owner.
        fragment.parentFragmentManager.setFragmentResultListener("HOW_TO_TAKE_PHOTO_KEY", fragment) { requestKey, result ->
            if (requestKey == "HOW_TO_TAKE_PHOTO_KEY" && result.getInt("EXTRA_REQUEST_CODE") == requestCode) {
                isHasSeen = true
                hasSeenAction()
            }
        }
    }

    fun launch(): Boolean {
        if (!isHasSeen) {
            return fragment.navigate(R.id.screen_how_to_take_photo, bundleOf("EXTRA_REQUEST_CODE" to requestCode))
        } else {
            hasSeenAction()
            return true
        }
    }
}
