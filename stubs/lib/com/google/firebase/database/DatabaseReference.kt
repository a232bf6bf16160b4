// Stand-in for Firebase Realtime Database (not served by this registry): a path in the in-memory tree
// of FirebaseDatabase.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    /** [pathString] may hold several names separated by '/'. */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** Replaces the node with [value]; null removes it. */
    fun setValue(value: Any?): Task<Void> {
        // The value is stored as given, objects included, and the task is complete at once, unlike
        // Firebase, which turns an object into a map of its properties first.
        database.write(path, value)
        return Tasks.forResult(null)
    }

    /** Reads the node once; the listener gets it on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(database.read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    override fun toString() = "/" + path.joinToString("/")
}
