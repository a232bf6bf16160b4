// Stand-in for Google Mobile Ads (not served by this registry): why an ad failed.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "{ Code: $code, Message: $message, Domain: $domain }"

    companion object {
        const val DOMAIN = "com.google.android.gms.ads"
    }
}
