// Stand-in for Firebase Realtime Database (not served by this registry): a failed database operation.
package com.google.firebase.database

class DatabaseException(message: String) : RuntimeException(message)
