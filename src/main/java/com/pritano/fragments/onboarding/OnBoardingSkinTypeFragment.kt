/*
 * Turns the skin-type screen into the onboarding photo step. Pressing next launches the
 * how-to-take-photo helper, and its callback opens a dialog that offers camera, gallery or going
 * on to the main screen. A picked photo comes back through onActivityResult. There the same lazily
 * created helper resolves the file URI on an IO stream with a progress indicator. The fragment
 * then opens the upload screen with that URI, the source recorded by the helper and an onboarding
 * flag.
 */
package com.pritano.fragments.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.CustomToast
import com.pritano.fragments.profile.SkinTypeFragment
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.HowToTakePhotoHelper
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils

class OnBoardingSkinTypeFragment: SkinTypeFragment() {

    private var choosePhotoDialog: ChoosePhotoDialog? = null

    private val choosePhotoHelper by lazy { ChoosePhotoHelper(this) }
    private val howToTakePhoto by lazy {
        HowToTakePhotoHelper(this) {
            onHowToTakePhotoHasSeen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.toolbar).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.btn_next).visibility = View.VISIBLE
    }

    override fun navigateToNextStep() {
        howToTakePhoto.launch()
    }

    private fun onHowToTakePhotoHasSeen() {
        choosePhotoDialog = ChoosePhotoDialog(requireContext()) {
            // 1 and 2 pick a photo source, any other choice goes on to the main screen
            when (it) {
                ChoosePhotoDialog.ITEM_CAMERA -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_CAMERA)
                ChoosePhotoDialog.ITEM_GALLERY -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_GALLERY)
                else -> navigationHelper.navigateToMainScreenWithPopup(this)
            }
        }
        choosePhotoDialog!!.show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the helper's own request codes that finished with RESULT_OK are
        // handled. A cancelled pick or any other request code does nothing here.
        if (choosePhotoHelper.isPhotoRequestCode(requestCode) && resultCode == Activity.RESULT_OK) {
            choosePhotoHelper.getFileUri(requestCode, data)?.compose(RxTransformers.io())
                ?.compose(RxTransformers.progress(requireActivity()))
                ?.doOnError {
                    LogUtils.error("ChoosePhotoHelper", "getFileUri", it)
                    CustomToast.show(it)
                }?.subscribe({
                    val source = choosePhotoHelper.selectedSource
                    navigate(
                        R.id.screen_upload_photo, bundleOf(
                            "EXTRA_FILE_URI" to it,
                            "EXTRA_SOURCE" to source,
                            "EXTRA_FROM_ONBOARDING" to true,
                        )
                    )
                }, {})?.addTo(compositeDisposable) ?: run {
                // If getFileUri returns null, the whole safe-call chain is null, so the generic
                // error toast is shown instead of navigating.
                CustomToast.show(R.string.generic_error)
            }
        }
    }
}
