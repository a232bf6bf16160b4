/*
 * Exercises the profile screen after a normal start: the plan and photo counts, the gender dialog,
 * the notifications switch, the legal links, the skin-type card and the hidden debug section. Each
 * test reaches the dashboard and the profile through Steps and reads rows by their titles. Changes
 * are checked both on screen, by polling until the row updates, and in the preferences behind
 * them. The debug section is shown only when the remote-config flag debug_mode is active before
 * the profile opens.
 */
package com.pritano.profile

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.dialogs.ChooseGenderDialog
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.fragments.profile.FillSkinTypeFragment
import com.pritano.profile.Steps.openProfile
import com.pritano.profile.Steps.row
import com.pritano.profile.Steps.rowValue
import com.pritano.profile.Steps.shownDialog
import com.pritano.profile.Steps.toDashboard
import com.pritano.testing.AppHarness
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun planAndGenderAreShownAndChanged() {
        val activity = toDashboard().get()
        val profile = openProfile(activity)

        assertEquals("Free plan", rowValue(profile, "Plan"))
        // A new install starts with three photos and none of them used.
        assertEquals("3", rowValue(profile, "Number of photos"))
        assertEquals("3", rowValue(profile, "Photos left"))

        // A photo taken elsewhere (the upload counts it) shows at once
        profile.subscribePreferences.incrementTakenPhotoCount()
        AppHarness.idleUntil { rowValue(profile, "Photos left") == "2" }
        // Only Photos left drops; Number of photos stays the plan's total.
        assertEquals("3", rowValue(profile, "Number of photos"))

        // Male from the dashboard's question; the dialog changes it
        assertEquals("Male", rowValue(profile, "Gender"))
        row(profile, "Gender")!!.performClick()
        val dialog = shownDialog() as ChooseGenderDialog
        dialog.findViewById<View>(R.id.iv_female).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The row updates asynchronously after confirm, so it is polled; the dialog must also have
        // closed.
        AppHarness.idleUntil { rowValue(profile, "Gender") == "Female" }
        assertFalse(dialog.isShowing)
        assertFalse(profile.userPreferences.isGenderMale())
    }

    @Test
    fun skinTypeCardNotificationsSwitchAndLinks() {
        val activity = toDashboard().get()
        val profile = openProfile(activity)


        val switchRow = row(profile, "Notifications")!!
        // The switch starts from the stored setting, whichever way that is; the test checks only
        // that a click on the row flips it.
        val wasOn = profile.userPreferences.isNotificationsEnabled()
        assertEquals(wasOn, switchRow.findViewById<SwitchCompat>(R.id.btn_switch).isChecked)
        switchRow.performClick()
        // The row is looked up again on each poll, since the list may rebind it to a new view
        // after the change.
        AppHarness.idleUntil { row(profile, "Notifications")!!.findViewById<SwitchCompat>(R.id.btn_switch).isChecked != wasOn }
        assertEquals(!wasOn, profile.userPreferences.isNotificationsEnabled())

        row(profile, activity.getString(R.string.terms_and_conditions))!!.performClick()
        // nextStartedActivity removes the intent it returns, so the next call sees only the
        // privacy-policy intent.
        var opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("/terms-of-use"))
        row(profile, activity.getString(R.string.privacy_policy))!!.performClick()
        opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("/privacy.html"))

        // No test taken: the card offers it, and opens the questionnaire
        row(profile, activity.getString(R.string.l1_take_skin_type_test))!!.findViewById<View>(R.id.v_profile_test_bg).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is FillSkinTypeFragment }
    }

    @Test
    fun debugSectionStaysHiddenWithoutTheRemoteConfigFlag() {
        val activity = toDashboard().get()
        val profile = openProfile(activity)
        // Debug mode starts off, and without the remote flag the taps must not turn it on.
        assertFalse(profile.sandboxPreferences.isEnabledDebugMode())

        // Four header taps within two seconds
        val header = row(profile, "Settings")!!
        repeat(4) { header.performClick() }
        // Lets 2.5 s of real time pass, beyond the two-second window, so any delayed reaction to
        // the taps has run.
        Steps.pass(2_500)

        assertNull(row(profile, activity.getString(R.string.debug)))
        assertNull(row(profile, activity.getString(R.string.purchases_info)))
        // No toast at all, so not even the activation message.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun debugSectionWithTheRemoteConfigFlagOpensAfterFourTapsAndWorks() {
        val activity = toDashboard().get()
        // The flag must be active before the profile opens, so it is set after the dashboard
        // starts but before the tab is tapped.
        FirebaseRemoteConfig.getInstance().activateForTest(mapOf("debug_mode" to "1"))
        val profile = openProfile(activity)
        val header = row(profile, "Settings")!!
        repeat(4) { header.performClick() }
        AppHarness.idleUntil { row(profile, activity.getString(R.string.debug)) != null }
        // The fourth tap both shows the debug rows and posts this toast.
        assertEquals("Debug mode activated", ShadowToast.getTextOfLatestToast())

        row(profile, activity.getString(R.string.purchases_info))!!.performClick()
        AppHarness.idleUntil { shownDialog() is CustomAlertDialog }
        shownDialog()!!.dismiss()

        row(profile, activity.getString(R.string.scan_photo_sandbox))!!.performClick()
        assertTrue(profile.sandboxPreferences.isEnabledScanPhotoSandbox)

        row(profile, activity.getString(R.string.get_logs))!!.performClick()
        AppHarness.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser does, and the
        // zip travels as that intent's stream.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val zip = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.pritano.provider/logs/logs.zip", zip.toString())
        // The logs are written to logs.zip in the external cache dir before sharing, and the file
        // must not be empty.
        assertTrue(File(activity.externalCacheDir, "logs.zip").length() > 0)

        row(profile, activity.getString(R.string.start_onboarding))!!.performClick()
        // Starting onboarding relaunches MainActivity and sets the first-run flag again.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(profile.userPreferences.isFirstRun)
    }
}
