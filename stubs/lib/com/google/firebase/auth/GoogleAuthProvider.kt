// Stand-in for Firebase Authentication (not served by this registry): credentials from Google sign-in.
package com.google.firebase.auth

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    /**
     * Two null tokens are accepted here, unlike Firebase, whose GoogleAuthCredential rejects them
     * with IllegalArgumentException.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        GoogleAuthCredential(idToken, accessToken)
}

class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) : AuthCredential() {
    override val provider: String
        get() = GoogleAuthProvider.PROVIDER_ID
}
