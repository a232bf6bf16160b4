/*
 * Runs a camera screen on the deprecated android.hardware.Camera API. The camera is opened in
 * onResume and released in onPause, while the surface comes and goes through the SurfaceHolder
 * callbacks; a preview needs both, so whichever arrives second starts it. A shot is decoded,
 * rotated and written to a cache file inside an Rx chain, then kept in photo for the yes button to
 * write again.
 */
package com.pritano.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.pritano.R
import com.pritano.dialogs.CustomToast
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.FileUtils
import com.pritano.utils.LogUtils
import com.pritano.views.PhotoPreviewView
import io.reactivex.Single
import java.io.File

/**
 * Takes a photo with the camera under the overlay and shows it for review. Yes saves it into a new
 * scan file and returns that file's Uri as RESULT_OK data; no goes back to the camera.
 */
@Suppress("DEPRECATION")
class CameraActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * Null while paused or when opening failed; every use is null-safe.
     */
    private var camera: Camera? = null
    /**
     * Set only while the surface exists, so onResume and showCamera restart the preview only when
     * there is somewhere to draw.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * The rotated bitmap of the last shot, which savePhoto writes; null until a shot succeeds.
     */
    private var photo: Bitmap? = null

    private lateinit var btnTakePhoto: View
    private lateinit var photoPreview: PhotoPreviewView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        val surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(this)
        findViewById<ViewGroup>(R.id.preview_container).addView(surfaceView,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        btnTakePhoto = findViewById(R.id.btn_take_photo)
        btnTakePhoto.setOnClickListener { takePhoto() }
        photoPreview = findViewById(R.id.photo_preview)
        photoPreview.setListener { _, btn ->
            if (btn == PhotoPreviewView.BUTTON_YES) savePhoto() else showCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        // Camera.open with no argument opens the first back-facing camera and throws
        // RuntimeException when it is busy or unavailable; the screen then shows no preview and
        // takePhoto does nothing.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            LogUtils.error(TAG, "Camera.open", e)
            null
        }
        // The screen is portrait and the back camera's sensor is landscape.
        camera?.setDisplayOrientation(90)
        surfaceHolder?.let { startPreview(it) }
    }

    override fun onPause() {
        // Released on every pause so the camera is free while this screen is hidden; onResume
        // opens it again.
        camera?.release()
        camera = null
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        camera?.stopPreview()
    }

    private fun startPreview(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    private fun takePhoto() {
        // Without an open camera the tap is ignored.
        val camera = camera ?: return
        // One picture at a time; showCamera enables the shutter again.
        btnTakePhoto.isEnabled = false
        camera.takePicture(null, null) { data, _ ->
            Single.fromCallable {
                // The callback bytes are the JPEG picture; decoding inside fromCallable lets a
                // failure reach doOnError instead of throwing in the camera callback.
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                // Rotated 90 degrees to match the portrait preview set in onResume; the final true
                // asks for filtered scaling.
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                    Matrix().apply { postRotate(90f) }, true)
                // The preview shows the photo from a file of its own, so each shot has a new Uri.
                val previewUri = Uri.fromFile(File(cacheDir, "camera_${System.currentTimeMillis()}.png"))
                // A failed write becomes an error, so the preview never opens on a missing file.
                if (!FileUtils.saveBitmapToFile(rotated, previewUri)) throw IllegalStateException("Can not save file")
                rotated to previewUri
            }
                .compose(RxTransformers.io())
                .compose(RxTransformers.progress(progress = this))
                .doOnError {
                    LogUtils.error(TAG, "takePhoto", it)
                    CustomToast.show(it)
                    // On failure the shutter is enabled again and the preview restarts, since
                    // taking the picture stopped it.
                    showCamera()
                }
                .subscribe({ (bitmap, uri) ->
                    photo = bitmap
                    // photo keeps the bitmap for savePhoto while the preview view reads the cache
                    // file.
                    photoPreview.loadPhoto(uri)
                    photoPreview.visibility = View.VISIBLE
                }, {})
                .addTo(compositeDisposable)
        }
    }

    /**
     * Back to the camera for another photo; the picture stopped the preview.
     */
    private fun showCamera() {
        photoPreview.visibility = View.GONE
        btnTakePhoto.isEnabled = true
        surfaceHolder?.let { startPreview(it) }
    }

    private fun savePhoto() {
        val bitmap = photo ?: return
        Single.fromCallable {
            // The bitmap is written again to a new scan file, apart from the cache copy used for
            // the preview.
            val file = FileUtils.generateScanPhotoFile(this)
            val fileUri = Uri.fromFile(file)
            if (!FileUtils.saveBitmapToFile(bitmap, fileUri)) throw IllegalStateException("Can not save file")
            fileUri
        }
            .compose(RxTransformers.io())
            .compose(RxTransformers.progress(progress = this))
            .doOnError {
                LogUtils.error(TAG, "savePhoto", it)
                CustomToast.show(it)
            }
            .subscribe({ fileUri ->
                setResult(RESULT_OK, Intent().setData(fileUri))
                finish()
            }, {})
            .addTo(compositeDisposable)
    }

    companion object {
        const val TAG = "CameraActivity"
    }
}
