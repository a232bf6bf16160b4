// Stand-in for Firebase Realtime Database (not served by this registry): why a read was cancelled.
// The in-memory tree has no permissions or network, so reads here are never cancelled.
package com.google.firebase.database

/**
 * Only a message is held here, unlike Firebase's DatabaseError, which also carries an error code
 * and details.
 */
class DatabaseError internal constructor(val message: String) {

    fun toException(): DatabaseException = DatabaseException(message)

    override fun toString() = "DatabaseError: $message"
}
