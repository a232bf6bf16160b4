/*
 * Shows the fifth onboarding screen, filled from onboarding preferences, with two choices: go on
 * to the skin-type step or start a photo flow. The photo flow runs from the how-to helper's
 * completion callback to a source-choice dialog, then to the photo helper. That helper's result
 * comes back through onActivityResult as a file Uri, which is handed to the upload screen.
 */
package com.pritano.fragments.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.CustomToast
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.HowToTakePhotoHelper
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.pritano.utils.Utils

class OnBoarding5Fragment : OnBoardingBaseFragment() {

    /**
     * Built on first use; its callback opens the source-choice dialog once the how-to step has
     * been seen.
     */
    private val howToTakePhoto: HowToTakePhotoHelper by lazy {
        HowToTakePhotoHelper(
            this
        ) { onHowToTakePhotoHasSeen() }
    }

    private val choosePhotoHelper: ChoosePhotoHelper by lazy {
        ChoosePhotoHelper(this)
    }

    private var btNext2: Button? = null

    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing when the view goes away.
     */
    private var choosePhotoDialog: ChoosePhotoDialog? = null

    override fun setupUI(view: View) {
        tvTitle = view.findViewById(R.id.tv_onboarding4_title)
        tvText = view.findViewById(R.id.tv_onboarding4_text)
        ivLogo = view.findViewById(R.id.iv_onboarding4)
        pbProgress = view.findViewById(R.id.pb_onboarding4)
        btNext = view.findViewById(R.id.bt_onboarding4_1)
        btNext2 = view.findViewById(R.id.bt_onboarding4_2)
        btNext?.setOnClickListener { navigate(R.id.screen_onboarding_fill_skin_type) }
        btNext2?.setOnClickListener { howToTakePhoto.launch() }

        billingViewModel.disableProcessingSubscriptions()
        billingViewModel.startDataSourceConnections()
    }

    /**
     * Ignores isRemote and rereads every value, so one method serves both the first fill and the
     * refresh after activation; only the title is hidden when its text is empty.
     */
    override fun refreshUI(isRemote: Boolean) {
        setText(tvTitle, preferences.getScreen5Title(), true)
        setText(tvText, preferences.getScreen5Text())
        loadImage(ivLogo, preferences.getScreen5ImageUrl())
        setText(btNext, preferences.getScreen5Button1())
        setText(btNext2, preferences.getScreen5Button2())
    }

    private fun onHowToTakePhotoHasSeen() {
        choosePhotoDialog = ChoosePhotoDialog(requireContext()) {
            // Camera and gallery pick the photo source; any other item leaves onboarding for the
            // main screen.
            when (it) {
                ChoosePhotoDialog.ITEM_CAMERA -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_CAMERA)
                ChoosePhotoDialog.ITEM_GALLERY -> choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_GALLERY)
                else -> navigationHelper.navigateToMainScreenWithPopup(this)
            }
        }
        choosePhotoDialog?.show()
    }

    override fun onDestroyView() {
        choosePhotoDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only photo requests that return RESULT_OK are handled, so a cancelled pick does nothing.
        if (choosePhotoHelper.isPhotoRequestCode(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                // A null from getFileUri makes the whole safe-call chain null, and the elvis
                // branch shows a generic error instead.
                choosePhotoHelper.getFileUri(requestCode, data)
                    ?.compose(RxTransformers.io())
                    ?.compose(RxTransformers.progress(requireActivity()))
                    ?.doOnError {
                        // Errors are logged and toasted here; the empty error consumer passed to
                        // subscribe keeps RxJava from treating them as unhandled.
                        LogUtils.error(
                            "ChoosePhotoHelper",
                            "getFileUri",
                            it
                        )
                        CustomToast.show(it)
                    }
                    ?.subscribe({ uri ->
                        val args = bundleOf(
                            "EXTRA_FILE_URI" to uri,
                            "EXTRA_SOURCE" to choosePhotoHelper.selectedSource,
                            "EXTRA_FROM_ONBOARDING" to true
                        )
                        // The upload screen receives the Uri, the selected source and a flag
                        // saying it was reached from onboarding.
                        navigate(R.id.screen_upload_photo, args)
                    }, {})?.addTo(compositeDisposable)
                    ?: run { CustomToast.show(R.string.generic_error) }
            }
        }
    }

    override fun onDestroy() {
        Utils.clearGlideCache(requireContext())
        super.onDestroy()
    }

    override fun getDefaultImageUrl(): String? {
        // Bundled asset that the base class loads when the remote screen image fails.
        return "file:///android_asset/onboarding_logo5.png"
    }

    override fun getLayoutResId() = R.layout.fragment_onboarding5
}
