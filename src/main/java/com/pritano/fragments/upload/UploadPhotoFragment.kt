/*
 * Checks a photo taken from the fragment arguments and shows whether it is suitable, storing a
 * scan record when it is. After the views are bound and the click listeners set, scanPhoto calls
 * the repository and shows a progress state. When the check finishes, it shows a suitable or not
 * suitable state. The scan field is filled only on a suitable result, and the confirm button uses
 * it to choose between opening the result preview and picking another photo. A new photo comes
 * back through onActivityResult and goes into scanPhoto again, while unused photo files are
 * collected and deleted in onDestroy.
 */
package com.pritano.fragments.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.pritano.R
import com.pritano.dialogs.CustomToast
import com.pritano.entities.ScanEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.ChoosePhotoHelper
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.SubscribePreferences
import com.pritano.repositories.ScanPhotoRepository
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.FacebookEventsLogger
import com.pritano.utils.FileUtils
import com.pritano.utils.LogUtils
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import io.reactivex.Single

import javax.inject.Inject

class UploadPhotoFragment : BaseFragment() {

    /**
     * Built lazily on first use, which happens only from click handlers or onActivityResult, after
     * the fragment exists.
     */
    private val choosePhotoHelper by lazy { ChoosePhotoHelper(this) }

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    lateinit var fbEventsLogger: FacebookEventsLogger

    @Inject
    lateinit var subscribePreferences: SubscribePreferences

    @Inject
    lateinit var scanPhotoRepository: ScanPhotoRepository

    /**
     * Null until a check returns suitable; the id is filled in only after the database insert
     * succeeds.
     */
    private var scan: ScanEntity? = null

    private var uploadProgress: ProgressBar? = null
    private var ivPhoto: ImageView? = null
    private var ivState: ImageView? = null
    private var tvPhotoState: TextView? = null
    private var vUploading: View? = null
    private var vStateLayout: View? = null
    private var vUploadOkDesc: View? = null
    private var vUploadErrorDesc: View? = null
    private var vHowToUse: View? = null
    private var btnConfirm: Button? = null
    private var btnCancel: Button? = null

    // Photos that failed or were not suitable; deleted when the fragment is destroyed
    private val fileUrisForDeletion = mutableListOf<Uri>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs here because onAttach comes before onViewCreated, and the lateinit fields
        // are read there.
        applicationComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_upload_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a missing or non-Uri argument, this returns before initViews, so every view field
        // stays null and later safe calls do nothing.
        val fileUri = arguments?.get("EXTRA_FILE_URI") as? Uri ?: run {
            CustomToast.show(R.string.generic_error)
            return
        }

        initViews(view)
        setupViews()
        scanPhoto(fileUri)
    }

    private fun initViews(view: View) {
        uploadProgress = view.findViewById(R.id.pb_upload)
        vUploading = view.findViewById(R.id.v_uploading_desc)
        vStateLayout = view.findViewById(R.id.upload_result_group)
        ivPhoto = view.findViewById(R.id.iv_photo)
        ivState = view.findViewById(R.id.iv_mark)
        tvPhotoState = view.findViewById(R.id.tv_upload_result)
        vUploadOkDesc = view.findViewById(R.id.v_upload_ok_desc)
        vUploadErrorDesc = view.findViewById(R.id.v_upload_error_desc)
        vHowToUse = view.findViewById(R.id.tv_how_to_use)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        btnCancel = view.findViewById(R.id.btn_cancel)
    }

    private fun setupViews() {
        vHowToUse?.setOnClickListener { navigate(R.id.screen_how_to_use) }
        btnCancel?.setOnClickListener { navigationHelper.navigateToMainScreen(this) }
        // The label set by setIsPhotoSuitable matches the branch taken here: "view result" when
        // scan is set, "try again" when it is null.
        btnConfirm?.setOnClickListener {
            scan?.let {
                // The whole scan object is passed under the EXTRA_SCAN_ID key, merged into the
                // current arguments.
                navigate(
                    R.id.screen_result_preview,
                    navigationHelper.getBundle(arguments, "EXTRA_SCAN_ID" to scan)
                )
            } ?: run {
                // Uses the source from the arguments, or SOURCE_NONE when there are no arguments.
                choosePhotoHelper.select(arguments?.getInt("EXTRA_SOURCE") ?: ChoosePhotoHelper.SOURCE_NONE)
            }
        }
    }

    private fun loadPhoto(fileUri: Uri) {
        ivPhoto?.let {
            Glide.with(this)
                .load(fileUri)
                .thumbnail()
                .transform(CenterCrop(), RoundedCorners(UIUtils.dpToPxInt(10f)))
                .into(it)
        }
    }

    private fun scanPhoto(fileUri: Uri) {
        // The chain produces a row id: the insert's id for a suitable photo, or 0L for an
        // unsuitable one, and the subscriber treats id > 0 as suitable.
        scanPhotoRepository.checkPhoto(fileUri).flatMap { result ->
            trackUploadPhotoEvent(result.isSuitable)

            if (result.isSuitable) {
                // temporary (locked until paid) is true only when the plan has no photos left,
                // read at the moment the check result arrives.
                scan = ScanEntity(
                    id = 0,
                    scanObjectId = null,
                    scanObjectName = null,
                    date = System.currentTimeMillis(),
                    photoUri = fileUri.toString(),
                    riskLevel = result.riskLevel,
                    description = result.description,
                    temporary = subscribePreferences.planLeftPhotoCount == 0,
                    response = result.raw
                )

                // Existing temporary scans are deleted first, and the insert starts only after
                // that deletion completes.
                dataViewModel.deleteTemporaryScans()
                    .andThen(dataViewModel.insertScan(scan!!, result.raw))
            } else {
                // 0L marks the unsuitable result so that both branches produce the same
                // Single<Long> type.
                Single.just(0L)
            }
        }
            .compose(RxTransformers.io())
            .doOnError { t ->
                LogUtils.error(TAG, "uploadPhoto", t)

                // On failure the UI leaves the progress state and shows the photo as not suitable,
                // and the file is queued for deletion.
                CustomToast.show(t)
                UIUtils.visibility(View.GONE, uploadProgress, vUploading)
                UIUtils.visibility(View.VISIBLE, vStateLayout)
                UIUtils.enabled(true, btnConfirm, btnCancel)
                setIsPhotoSuitable(false)
                fileUrisForDeletion.add(fileUri)
            }
            .doOnSubscribe {
                // Runs before the check starts, so the photo preview and the progress state appear
                // at once.
                loadPhoto(fileUri)
                UIUtils.visibility(View.VISIBLE, uploadProgress, vUploading)
                UIUtils.visibility(View.GONE, vStateLayout, vUploadOkDesc, vUploadErrorDesc)
                // Buttons are disabled during the check so a second tap cannot start navigation or
                // another pick.
                UIUtils.enabled(false, btnConfirm, btnCancel)
            }
            .subscribe({ id ->
                scan = scan?.copy(id = id)
                UIUtils.visibility(View.GONE, uploadProgress, vUploading)
                UIUtils.visibility(View.VISIBLE, vStateLayout)
                // Buttons are re-enabled here and on error, where the photo shows as not suitable.
                UIUtils.enabled(true, btnConfirm, btnCancel)

                setIsPhotoSuitable(id > 0)

                // For example, id 0 queues the file for deletion, while id 12 keeps the file and
                // counts one more taken photo.
                if (id == 0L) {
                    fileUrisForDeletion.add(fileUri)
                } else {
                    subscribePreferences.incrementTakenPhotoCount()
                }
            }, {})
            .addTo(compositeDisposable)
    }

    /**
     * Only one description view is made visible, because doOnSubscribe hid both before the check.
     */
    private fun setIsPhotoSuitable(isSuitable: Boolean) {
        if (isSuitable) {
            ivState?.setImageResource(R.drawable.ic_green_mark)
            tvPhotoState?.setTextColor(UIUtils.getColor(R.color.green_text))
            tvPhotoState?.setText(R.string.photo_suitable)
            vUploadOkDesc?.visibility = View.VISIBLE
            btnConfirm?.setText(R.string.view_result)
        } else {
            ivState?.setImageResource(R.drawable.ic_red_mark)
            tvPhotoState?.setTextColor(UIUtils.getColor(R.color.red_text))
            tvPhotoState?.setText(R.string.photo_not_suitable)
            vUploadErrorDesc?.visibility = View.VISIBLE
            btnConfirm?.setText(R.string.try_again)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and request codes that do not belong to the helper are ignored.
        if (choosePhotoHelper.isPhotoRequestCode(requestCode) && resultCode == Activity.RESULT_OK) {
            // When getFileUri returns null, the chain is skipped and the generic error toast is
            // shown instead; a progress indicator covers the activity while the file is resolved.
            choosePhotoHelper.getFileUri(requestCode, data)?.compose(RxTransformers.io())?.compose(RxTransformers.progress(requireActivity()))
                ?.doOnError { t ->
                    LogUtils.error("ChoosePhotoHelper", "getFileUri", t)
                    CustomToast.show(t)
                }?.subscribe({ fileUri: Uri ->
                    scanPhoto(fileUri)
                }, {})?.addTo(compositeDisposable) ?: CustomToast.show(R.string.generic_error)
        }
    }

    override fun onDestroy() {
        // Only the queued URIs are deleted, so the file of a stored suitable scan is kept.
        fileUrisForDeletion.forEach { FileUtils.deleteFile(it) }
        super.onDestroy()
    }

    private fun trackUploadPhotoEvent(isSuccess: Boolean) {
        // Defaults to false when the fragment has no arguments.
        val fromOnboarding = arguments?.getBoolean("EXTRA_FROM_ONBOARDING") ?: false
        fbEventsLogger.logUploadPhotoEvent(fromOnBoarding = fromOnboarding, isSuitable = isSuccess)
    }

    companion object {
        private const val TAG = "UploadPhotoFragment"
    }
}
