/*
 * Wraps Google One Tap sign-in and Firebase Authentication, and saves the signed-in user to a
 * repository. signIn builds a request for Google ID tokens and launches the One Tap UI from the
 * given fragment under a fixed request code. The fragment must forward its onActivityResult here,
 * where the Google ID token is read from the result, exchanged for a Firebase credential and, once
 * Firebase succeeds, the current user is saved. One lazily created FirebaseAuth instance is shared
 * by all methods.
 */
package com.pritano.signin

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

import androidx.fragment.app.Fragment

import com.pritano.R
import com.pritano.entities.UserEntity
import com.pritano.repositories.UsersRepository
import com.pritano.utils.LogUtils
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserAccountSignIn @Inject constructor(private val usersRepository: UsersRepository) {

    companion object {
        private const val TAG = "UserAccountSignIn"

        /**
         * Used when launching One Tap; onActivityResult acts only on this code.
         */
        private const val REQUEST_CODE_ONE_TAP = 101
    }

    /**
     * Obtained on first use, so constructing this class does not touch Firebase.
     */
    private val auth: FirebaseAuth by lazy { Firebase.auth }

    fun isUserSignedIn(): Boolean {
        return auth.currentUser != null
    }

    /**
     * Maps the Firebase user's fields onto an entity; null when nobody is signed in.
     */
    private fun getCurrentUserEntity(): UserEntity? {
        val user = auth.currentUser
        return if (user == null) null else {
            UserEntity(uid = user.uid, isAnonymous = user.isAnonymous, displayName = user.displayName, email = user.email, phoneNumber = user.phoneNumber)
        }
    }

    /**
     * Does nothing when no user is signed in.
     */
    fun saveCurrentUser() {
        getCurrentUserEntity()?.apply {
            usersRepository.saveUser(this)
        }
    }

    /**
     * Only the Firebase session ends; a user already saved in the repository stays as it is.
     */
    fun signOut() {
        auth.signOut()
    }

    /**
     * Failures at any stage are only logged; nothing is returned or rethrown to the caller.
     */
    fun signIn(fragment: Fragment) {
        try {
            val signInRequest = BeginSignInRequest.builder()
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            // Your server's client ID, not your Android client ID.
                            .setServerClientId(fragment.getString(R.string.your_web_client_id))
                            // Show all accounts, not only those previously used to sign in.
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .setAutoSelectEnabled(false)
                    .build()
            // Listeners are registered against the activity, so they are removed when it stops.
            val activity = fragment.requireActivity()
            val oneTapClient = Identity.getSignInClient(activity)
            oneTapClient
                    .beginSignIn(signInRequest)
                    .addOnSuccessListener(activity) { result ->
                        LogUtils.warn(TAG, "beginSignIn success: $result")
                        try {
                            // Launching through the fragment sends the result to the fragment's
                            // onActivityResult, which must pass it on to this class's
                            // onActivityResult.
                            fragment
                                    .startIntentSenderForResult(result.pendingIntent.intentSender, REQUEST_CODE_ONE_TAP,
                                            null, 0, 0, 0, null)
                        } catch (e: IntentSender.SendIntentException) {
                            LogUtils.error(TAG, "Couldn't start One Tap UI: ${e.localizedMessage}", e)
                        }
                    }
                    .addOnFailureListener(activity) { e ->
                        LogUtils.error(TAG, "beginSignIn failure: ${e.localizedMessage}", e)
                    }
        } catch (error: Throwable) {
            LogUtils.error(TAG, "signIn", error)
        }
    }

    fun onActivityResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        // Result returned from the One Tap sign-in UI started in signIn()
        when (requestCode) {
            // A cancelled or failed One Tap flow surfaces as an exception from
            // getSignInCredentialFromIntent and is logged below.
            REQUEST_CODE_ONE_TAP -> {
                try {
                    val activity = fragment.requireActivity()
                    val oneTapClient = Identity.getSignInClient(activity)
                    val credential = oneTapClient.getSignInCredentialFromIntent(data)
                    val idToken = credential.googleIdToken
                    LogUtils.warn(TAG, "token received: ${idToken != null}")
                    // A credential without a Google ID token ends the flow here, with only the log
                    // above.
                    if (idToken != null) {
                        // Got an ID token from Google. Use it to authenticate
                        // with Firebase.
                        signInToFirebase(activity, idToken)
                    }
                } catch (error: Exception) {
                    LogUtils.error(TAG, "onActivityResult", error)
                }
            }
        }
    }

    private fun signInToFirebase(activity: Activity, token: String) {
        // Only the ID token is available, so the access token is null.
        val firebaseCredential = GoogleAuthProvider.getCredential(token, null)
        auth
                .signInWithCredential(firebaseCredential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        LogUtils.warn(TAG, "signInWithCredential success")
                        // Runs only after Firebase confirms sign-in, so currentUser is set when
                        // the entity is built.
                        saveCurrentUser()
                    } else {
                        LogUtils.error(TAG, "signInWithCredential failure", task.exception)
                    }
                }
    }
}
