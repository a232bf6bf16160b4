// Stand-in for Firebase Authentication (not served by this registry): a signed-in user.
package com.google.firebase.auth

/**
 * Holds fixed values only; Firebase's FirebaseUser is abstract and also gives ID tokens and
 * provider data.
 */
class FirebaseUser internal constructor(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String?,
    val email: String?,
    val phoneNumber: String?
)
