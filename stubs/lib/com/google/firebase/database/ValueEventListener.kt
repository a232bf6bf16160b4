// Stand-in for Firebase Realtime Database (not served by this registry): the listener of a read.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
