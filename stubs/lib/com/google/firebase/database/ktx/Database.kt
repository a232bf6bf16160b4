// Stand-in for the Kotlin accessor of Firebase Realtime Database (not served by this registry).
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

/** The database of the default FirebaseApp. */
val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
