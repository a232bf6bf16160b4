// Stand-in for Firebase Authentication (not served by this registry): a failed sign-in.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
