// Stand-in for Google's User Messaging Platform (not served by this registry): one consent state for
// the process; no form is ever required, so none is shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    /** No form is required: the listener is told on the main thread, without an error. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentFormDismissed(null) }
    }
}
