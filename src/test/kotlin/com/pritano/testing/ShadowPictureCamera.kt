// The camera device's stand-in, on the host's side: Robolectric's camera hands the jpeg callback the
// JPEG bytes of the picture a test sets; with none set, the empty data Robolectric gives.
package com.pritano.testing

import android.graphics.Bitmap
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * Shadows android.hardware.Camera; every method not overridden here keeps ShadowCamera's
 * behaviour.
 */
@Suppress("DEPRECATION")
@Implements(Camera::class)
class ShadowPictureCamera : ShadowCamera() {

    /**
     * Injected by Robolectric as the Camera this shadow belongs to. It is passed on as the
     * callback's camera argument.
     */
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // With no picture set, Robolectric's own takePicture runs unchanged.
        val picture = picture ?: return super.takePicture(shutter, raw, jpeg)
        shutter?.onShutter()
        // Compressed again on each call, so a picture changed between shots is what the next
        // callback gets.
        val bytes = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        jpeg?.onPictureTaken(bytes, camera)
    }

    companion object {
        /** The picture in front of the camera. */
        var picture: Bitmap? = null

        /**
         * Robolectric calls this between tests, so a picture set in one test is cleared before the
         * next.
         */
        @Resetter
        @JvmStatic
        fun reset() {
            picture = null
        }
    }
}
