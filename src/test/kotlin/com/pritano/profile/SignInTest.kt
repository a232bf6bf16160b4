/*
 * Follows Google sign-in from the profile through to the user record in the Firebase Realtime
 * Database. The consent dialog must be accepted with its box ticked, and the real sign-in request
 * then fails without Play services. The test then hands the fragment a built One Tap result
 * carrying an ID token, and the app saves a user under users/ keyed by uid. After the stored
 * record is changed, a restart must find the user and leave the record as it is. users reads the
 * database the same way the app does, through a single-value listener.
 */
package com.pritano.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import com.pritano.R
import com.pritano.entities.UserEntity
import com.pritano.profile.Steps.find
import com.pritano.profile.Steps.openProfile
import com.pritano.profile.Steps.pass
import com.pritano.profile.Steps.shownDialog
import com.pritano.profile.Steps.texts
import com.pritano.profile.Steps.toDashboard
import com.pritano.testing.AppHarness
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun aSignedInUserIsSavedOnce() {
        val first = toDashboard()
        // keepConsent leaves the Google sign-in consent dialog up, so this test can answer it.
        val profile = openProfile(first.get(), keepConsent = true)

        // Consent: Yes only with the box ticked
        val consent = shownDialog()!!
        assertTrue(texts(consent).contains("Save your results"))
        val yes = consent.findViewById<View>(R.id.btn_confirm)
        assertFalse(yes.isEnabled)
        // The checkbox is found by type, as the first shown one in the dialog's view tree.
        find<CheckBox>(consent.window!!.decorView)!!.performClick()
        assertTrue(yes.isEnabled)
        yes.performClick()
        assertTrue(profile.userPreferences.isGoogleIdApproved())

        // The real Google sign-in client finds no Google Play services here; the code only logs it
        AppHarness.idleUntil { ShadowLog.getLogsForTag("UserAccountSignIn").any { it.msg.startsWith("beginSignIn failure") } }
        assertNull(shownDialog())
        assertNull(users())

        // The One Tap answer, handed over by the test as the sign-in UI would return it
        profile.onActivityResult(101, Activity.RESULT_OK, signInResult(idToken("1234567890", "Ann Lee", "ann@example.com")))
        AppHarness.idleUntil { users() != null }
        // Exactly one user must be stored, and the key under users/ is its uid, which the record
        // repeats.
        val (uid, saved) = users()!!.entries.single()
        saved as UserEntity
        assertEquals(uid, saved.uid)
        assertEquals("Ann Lee", saved.displayName)
        assertEquals("ann@example.com", saved.email)

        // The record changes elsewhere; the next start finds the user signed in and does not save it again
        Firebase.database.reference.child("users").child(uid as String).setValue(saved.copy(displayName = "Ann L."))
        first.pause().stop().destroy()
        openProfile(toDashboard().get())
        // The repository logs its existence check; waiting for a true result shows that the
        // restart looked the user up.
        AppHarness.idleUntil { ShadowLog.getLogsForTag("UsersRepository").any { it.msg.contains("exist user uid=$uid: true") } }
        // Gives any save that follows the check time to land before the record is read.
        pass(300)
        assertEquals("Ann L.", (users()!![uid] as UserEntity).displayName)
        assertEquals(1, users()!!.size)
    }

    /** What the database stand-in holds under users/, read as the app reads it. */
    private fun users(): Map<*, *>? {
        // The callback fills result and sets read; idleUntil keeps the main looper running until
        // read is set, so the method never returns before the callback.
        var result: Map<*, *>? = null
        var read = false
        Firebase.database.reference.child("users").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                result = snapshot.getValue(Map::class.java)
                read = true
            }

            // A cancelled read fails the test rather than returning null.
            override fun onCancelled(error: DatabaseError) = throw error.toException()
        })
        AppHarness.idleUntil { read }
        return result
    }

    /** An ID token of the JWT form Google issues (header, claims, signature). */
    private fun idToken(subject: String, name: String, email: String): String {
        // JWT segments use the URL-safe alphabet with no padding or line breaks.
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), flags)
        return part("""{"alg":"RS256"}""") + "." +
            part("""{"sub":"$subject","name":"$name","email":"$email"}""") + "." + part("signature")
    }

    /** The result intent of the One Tap UI: a success status and the credential with the ID token. */
    private fun signInResult(idToken: String): Intent {
        // The credential's constructor is not public, so reflection opens it; the ID token is one
        // of its string arguments.
        val credential = SignInCredential::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java, Uri::class.java,
            String::class.java, String::class.java, String::class.java, PublicKeyCredential::class.java
        ).apply { isAccessible = true }
            .newInstance("ann@example.com", "Ann Lee", "Ann", "Lee", null, null, idToken, null, null)
        return Intent().also {
            SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, it, "status")
            SafeParcelableSerializer.serializeToIntentExtra(credential, it, "sign_in_credential")
        }
    }
}
