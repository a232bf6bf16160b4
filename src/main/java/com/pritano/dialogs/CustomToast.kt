/*
 * Wraps a platform Toast and offers static helpers that build it from a string, a string resource
 * or a throwable, always using the application context from AIDoctorApp so callers need no
 * Context. makeText only builds the toast, while show builds and displays it in one call.
 */
package com.pritano.dialogs

import android.widget.Toast
import com.pritano.AIDoctorApp

class CustomToast(private val toast: Toast) {

    fun show() {
        toast.show()
    }

    fun cancel() {
        toast.cancel()
    }

    companion object {
        /**
         * The values match Toast's own short and long durations, so they are passed straight to
         * Toast.makeText.
         */
        const val LENGTH_SHORT = 0
        const val LENGTH_LONG = 1

        fun makeText(textResId: Int, @ToastDuration duration: Int): CustomToast {
            val text = AIDoctorApp.appContext.getString(textResId)
            return makeText(text, duration)
        }

        fun makeText(text: String, @ToastDuration duration: Int): CustomToast {
            val result = Toast.makeText(AIDoctorApp.appContext, text, duration)
            return CustomToast(result)
        }

        fun show(
                textResId: Int,
                @ToastDuration duration: Int = LENGTH_LONG
        ): CustomToast {
            val text = AIDoctorApp.appContext.getString(textResId)
            return show(text, duration)
        }

        fun show(
                text: String,
                @ToastDuration duration: Int = LENGTH_LONG
        ): CustomToast {
            val result = makeText(text, duration)
            result.show()
            return result
        }

        fun show(
                throwable: Throwable,
                @ToastDuration duration: Int = LENGTH_LONG
        ): CustomToast {
            // A throwable without a localized message still produces a toast, with a fixed
            // fallback text.
            return show(throwable.localizedMessage ?: "unknown", duration)
        }

        @Retention(AnnotationRetention.RUNTIME)
        annotation class ToastDuration
    }
}
