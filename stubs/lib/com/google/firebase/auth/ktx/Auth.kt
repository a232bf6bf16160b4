// Stand-in for the Kotlin accessor of Firebase Authentication (not served by this registry).
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

/** The FirebaseAuth of the default FirebaseApp. */
val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
