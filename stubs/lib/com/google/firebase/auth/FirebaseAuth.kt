// Stand-in for Firebase Authentication (not served by this registry): a sign-in service in memory.
// A Google credential with an ID token signs in a user whose uid is derived from the token's
// subject; there is no server that checks the token.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.security.MessageDigest

class FirebaseAuth private constructor() {

    /** The signed-in user, null when no one is signed in. */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val idToken = (credential as? GoogleAuthCredential)?.idToken
        // Only a Google credential with an ID token signs in here; the real service also accepts
        // credentials from other providers.
        if (idToken.isNullOrEmpty()) {
            return Tasks.forException(
                FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is empty.")
            )
        }
        val claims = readClaims(idToken)
        // The same Google account (token subject) always gets the same uid.
        val subject = claims.optString("sub").ifEmpty { idToken }
        val user = FirebaseUser(
            uid = uidOf(subject),
            isAnonymous = false,
            displayName = claims.optString("name").ifEmpty { null },
            email = claims.optString("email").ifEmpty { null },
            phoneNumber = null
        )
        currentUser = user
        // The task is already complete when it is returned, with no network wait, while the real
        // service answers asynchronously and can fail for a rejected token.
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    // The claims of a JWT ID token; empty for a token of another form.
    private fun readClaims(idToken: String): JSONObject {
        val parts = idToken.split('.')
        if (parts.size != 3) return JSONObject()
        return try {
            val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            JSONObject(String(Base64.decode(parts[1], flags), Charsets.UTF_8))
        } catch (e: Exception) {
            JSONObject()
        }
    }

    // 28 characters, as Firebase uids are.
    private fun uidOf(subject: String): String =
        MessageDigest.getInstance("SHA-256").digest(subject.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
            .take(28)

    companion object {
        private var app: FirebaseApp? = null
        private var instance: FirebaseAuth? = null

        /** One instance for the default FirebaseApp (that very app: FirebaseApps of one name are equal). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth {
            val current = FirebaseApp.getInstance()
            if (current !== app) {
                app = current
                instance = FirebaseAuth()
            }
            return instance!!
        }
    }
}
