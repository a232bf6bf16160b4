/*
 * Shows a four-step photo guide in a gallery and closes the screen when the continue button is
 * pressed. If the fragment was opened with arguments, that same bundle is handed back to the
 * parent fragment manager as a result before the back stack is popped, so whoever listens for the
 * result gets its own data back.
 */
package com.pritano.fragments.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.views.GalleryView

class HowToTakePhotoFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is created detached (attachToRoot false), so the fragment manager attaches it
        // to the container itself.
        return layoutInflater.inflate(R.layout.fragment_how_to_take_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<GalleryView>(R.id.gv_how_to_take_photo).setItems(listOf(
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use1,
                        titleResId = R.string.how_to_use_text1
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use2,
                        titleResId = R.string.how_to_use_text2
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use3,
                        titleResId = R.string.how_to_use_text3
                ),
                GalleryView.Item(
                        iconResId = R.drawable.ic_how_to_use4,
                        titleResId = R.string.how_to_use_text4
                )
        ))

        view.findViewById<View>(R.id.btn_continue).setOnClickListener {
            // When arguments are null, no result is sent, but the screen still closes.
            arguments?.let {
                parentFragmentManager.setFragmentResult("HOW_TO_TAKE_PHOTO_KEY", it)
            }
            // This runs after the result is set, so the result is already posted when the screen
            // leaves the back stack.
            popBackStack()
        }
    }
}
