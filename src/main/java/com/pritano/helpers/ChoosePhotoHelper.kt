/*
 * Lets a fragment get a photo from either the in-app camera screen or a system image picker,
 * checking or requesting the needed permission first. select records the source, then launches it
 * at once or only after the permission stream reports it granted. Those subscriptions are
 * collected in compositeDisposable. A result whose code passes isPhotoRequestCode can be given to
 * getFileUri, which passes a camera Uri through unchanged and copies a gallery pick into a new
 * local file.
 */
package com.pritano.helpers

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.core.os.bundleOf

import com.pritano.R
import com.pritano.entities.Permission
import com.pritano.fragments.base.BaseFragment
import com.pritano.rx.addTo
import com.pritano.rx.RxTransformers
import com.pritano.utils.FileUtils
import com.pritano.utils.LogUtils

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class ChoosePhotoHelper(
    private val fragment: BaseFragment
) {
    companion object {
        const val TAG = "ChoosePhotoHelper"

        private const val REQUEST_CODE_GALLERY = 2
        private const val REQUEST_CODE_CAMERA = 1

        const val SOURCE_NONE = 0
        /**
         * The source ids equal the request codes, so a selected source and a result code can be
         * compared directly.
         */
        const val SOURCE_CAMERA = REQUEST_CODE_CAMERA
        const val SOURCE_GALLERY = REQUEST_CODE_GALLERY
    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * This is set before any permission check, so it keeps the requested source even when
     * permission is denied and nothing launches.
     */
    var selectedSource = SOURCE_NONE
        private set

    fun isPhotoRequestCode(requestCode: Int) = requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_CAMERA

    fun select(source: Int) {
        selectedSource = source
        // Any other value, such as SOURCE_NONE, only updates selectedSource.
        when (source) {
            SOURCE_CAMERA -> {
                if (fragment.isGrantedPermission(Permission.CAMERA)) {
                    launchCamera()
                } else {
                    // If the permission comes back not granted, the camera is not opened and
                    // nothing else happens.
                    fragment.askPermission(Permission.CAMERA, R.string.provide_camera_permission)
                        .compose(RxTransformers.io())
                        .subscribe { permission ->
                            if (permission.granted) {
                                launchCamera()
                            }
                        }
                        .addTo(compositeDisposable)
                }
            }
            SOURCE_GALLERY -> {
                if (fragment.isGrantedReadExternalStoragePermission()) {
                    launchGallery()
                } else {
                    fragment.askReadExternalStoragePermission(R.string.provide_read_storage_permission)
                        .compose(RxTransformers.io())
                        .subscribe { permission ->
                            if (permission.granted) {
                                launchGallery()
                            }
                        }
                        .addTo(compositeDisposable)
                }
            }
        }
    }

    private fun launchCamera() {
        fragment.navigate(
            R.id.screen_camera,
            bundleOf("EXTRA_REQUEST_CODE" to REQUEST_CODE_CAMERA)
        )
    }

    private fun launchGallery() {
        // The chooser's main option is a generic content picker, and the MediaStore pick intent is
        // added as an extra choice, so both document providers and gallery apps are offered.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply { type = "image/*" }
        val chooserIntent = Intent.createChooser(intent, fragment.getString(R.string.select_image)).apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
        }
        fragment.startActivityForResult(chooserIntent, REQUEST_CODE_GALLERY)
    }

    fun getFileUri(requestCode: Int, data: Intent?): Single<Uri>? {
        // With no data Uri the method returns null rather than a failing Single, so callers must
        // handle null.
        val fileUri = data?.data ?: run {
            LogUtils.debug(TAG, "getFileUri - fileUri is empty")
            return null
        }
        return when {
            requestCode == REQUEST_CODE_CAMERA -> Single.just(fileUri)
            else -> {
                // The copy is deferred until subscription; requireContext throws if the fragment
                // is detached by then, and a failed save makes the Single fail with
                // IllegalStateException.
                Single.fromCallable {
                    val context = fragment.requireContext()
                    val targetFile = FileUtils.generateScanPhotoFile(context)
                    if (!FileUtils.savePhotoUriToFile(context, fileUri, targetFile)) throw IllegalStateException("Can not save file")
                    Uri.fromFile(targetFile)
                }
            }
        }
    }
}
