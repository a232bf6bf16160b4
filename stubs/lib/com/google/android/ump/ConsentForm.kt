// Stand-in for Google's User Messaging Platform (not served by this registry): the consent form, which
// is never required here.
package com.google.android.ump

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
