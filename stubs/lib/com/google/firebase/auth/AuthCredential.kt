// Stand-in for Firebase Authentication (not served by this registry): what a user signs in with.
package com.google.firebase.auth

abstract class AuthCredential internal constructor() {
    abstract val provider: String
}
