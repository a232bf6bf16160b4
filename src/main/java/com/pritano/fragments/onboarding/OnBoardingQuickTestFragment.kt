/*
 * Onboarding screen offering a quick photo test or a skip to the dashboard. The first button runs
 * the how-to-take-photo helper, whose callback opens a dialog choosing camera, gallery or the main
 * screen. The chosen source goes to ChoosePhotoHelper, whose result returns through
 * onActivityResult. There the file URI stream runs with a progress indicator and, on success,
 * opens the upload screen with the URI and source.
 */
package com.pritano.fragments.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.pritano.R
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.CustomToast
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.HowToTakePhotoHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers
import com.pritano.utils.LogUtils

import javax.inject.Inject

class OnBoardingQuickTestFragment : BaseFragment() {

  @Inject
  lateinit var navigationHelper: NavigationHelper

  private var choosePhotoDialog: ChoosePhotoDialog? = null
  private val howToTakePhoto: HowToTakePhotoHelper by lazy { HowToTakePhotoHelper(this) { onHowToTakePhotoHasSeen() } }
  private val choosePhotoHelper: ChoosePhotoHelper by lazy { ChoosePhotoHelper(this) }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Injection happens here so navigationHelper is set before any view callback or dialog action
    // reads it.
    applicationComponent.inject(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return layoutInflater.inflate(R.layout.fragment_onboarding_quick_test, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<View>(R.id.btn_onboarding_qt_1).setOnClickListener { howToTakePhoto.launch() }
    view.findViewById<View>(R.id.btn_onboarding_qt_2).setOnClickListener { navigate(R.id.screen_dashboard, bundleOf("EXTRA_SHOW_POPUP" to true)) }
    billingViewModel.disableProcessingSubscriptions()
    billingViewModel.startDataSourceConnections()
  }

  internal fun onHowToTakePhotoHasSeen() {
    choosePhotoDialog = ChoosePhotoDialog(requireContext()) { action ->
      if (action == ChoosePhotoDialog.ITEM_CAMERA) {
        choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_CAMERA)
      } else if (action == ChoosePhotoDialog.ITEM_GALLERY) {
        choosePhotoHelper.select(ChoosePhotoHelper.SOURCE_GALLERY)
      } else {
        // Any action value other than camera or gallery lands here.
        navigationHelper.navigateToMainScreenWithPopup(this)
      }
    }.apply { show() }
  }

  override fun onDestroyView() {
    // Dismissing here keeps the dialog from outliving the view it was shown over.
    choosePhotoDialog?.dismiss()
    super.onDestroyView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Result code is RESULT_OK only if the user selects an Image
    if (choosePhotoHelper.isPhotoRequestCode(requestCode) && resultCode == Activity.RESULT_OK) {
      // A null URI skips the stream and shows the generic error toast instead.
      choosePhotoHelper.getFileUri(requestCode, data)?.run {
        compose(RxTransformers.io())
          .compose(RxTransformers.progress(requireActivity()))
          .doOnError {
            LogUtils.error("ChoosePhotoHelper", "getFileUri", it)
            CustomToast.show(it)
          }
          .subscribe({
            val source = choosePhotoHelper.selectedSource
            navigate(R.id.screen_upload_photo, bundleOf("EXTRA_FILE_URI" to it, "EXTRA_SOURCE" to source, "EXTRA_FROM_ONBOARDING" to true))
          }, {})
          .addTo(compositeDisposable)
      } ?: CustomToast.show(R.string.generic_error)
    }
  }
}
