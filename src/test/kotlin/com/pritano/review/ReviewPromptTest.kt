/*
 * Checks the app-review prompt that comes up when the save screen's Cancel leads back to the
 * dashboard. A No answer shows the sorry dialog. A Yes answer asks the Play review client after a
 * delay and opens the store page when that request fails. Either answer keeps the prompt from
 * coming up on the next cancel. Each test gets a MainActivity from toDashboard and calls
 * cancelSaving. It taps the dialog buttons by id and waits with AppHarness.idleUntil until
 * onDashboard holds.
 */
package com.pritano.review

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.entities.ScanEntity
import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.upload.SaveResultFragment
import com.pritano.navigation.NavigationController
import com.pritano.profile.Steps.shownDialog
import com.pritano.profile.Steps.texts
import com.pritano.profile.Steps.toDashboard
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReviewPromptTest {

    /**
     * Read again on each access, because AppHarness.context is the application Robolectric makes
     * for the current test.
     */
    private val enjoy get() = AppHarness.context.getString(R.string.enjoy_app_text)
    private val sorry get() = AppHarness.context.getString(R.string.enjoy_sorry_text)

    @Test
    fun noShowsTheSorryTextAndTheAnswerIsRemembered() {
        val activity = toDashboard().get()
        cancelSaving(activity)
        val prompt = shownDialog()!!
        assertTrue(texts(prompt).contains(enjoy))
        // On the prompt, btn_cancel is the No answer. The sorry dialog that follows uses the same
        // id for its own dismiss button.
        prompt.findViewById<View>(R.id.btn_cancel).performClick()
        val sorryDialog = shownDialog()!!
        assertTrue(texts(sorryDialog).contains(sorry))
        sorryDialog.findViewById<View>(R.id.btn_cancel).performClick()
        // onDashboard also passes when the screen on top is a child of the dashboard, so tab
        // content counts as arrival.
        AppHarness.idleUntil { onDashboard(activity) }

        // Asked once: the next time goes straight on
        cancelSaving(activity)
        // Only a null result from shownDialog after the wait shows that the first answer was
        // remembered.
        AppHarness.idleUntil { onDashboard(activity) }
        assertNull(shownDialog())
    }

    @Test
    fun yesAsksPlayAndFallsBackToTheStorePageAlsoAfterAnEarlierActivityWasDestroyed() {
        // A prompt left unanswered when its activity ends
        val first = toDashboard()
        // This prompt is left open and its activity is destroyed. The Yes tap then happens in a
        // second activity, and the remembered answer must still hold there.
        cancelSaving(first.get())
        assertTrue(texts(shownDialog()!!).contains(enjoy))
        first.pause().stop().destroy()

        val activity = toDashboard().get()
        cancelSaving(activity)
        // btn_confirm is the Yes answer. The store page does not open right away, so the test
        // waits for the dashboard first.
        shownDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { onDashboard(activity) }

        // 1.5 s later the Play review client is asked; with no Play Store here it fails, and the store page opens
        val app = shadowOf(AppHarness.context as Application)
        var store: Intent? = null
        // Moving the main looper's clock past the delay runs the posted review request without
        // waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The also block stores the intent before the null check, so store holds the first
        // activity start that was recorded.
        AppHarness.idleUntil { app.nextStartedActivity?.also { store = it } != null }
        // The ReviewManager log line proves the Play client was really asked before the fallback
        // opened the store.
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").any { it.msg == "requestReviewFlow" })
        assertEquals(Intent.ACTION_VIEW, store!!.action)
        assertEquals("market://details?id=com.pritano", store!!.dataString)

        // Remembered: no prompt the next time
        cancelSaving(activity)
        AppHarness.idleUntil { onDashboard(activity) }
        assertNull(shownDialog())
    }

    /** The save screen's Cancel, which goes through the review prompt before the dashboard. */
    private fun cancelSaving(activity: MainActivity) {
        // A scan built in memory with the current time, handed whole to the save screen as the
        // EXTRA_SCAN_ID argument.
        val scan = ScanEntity(1, null, null, System.currentTimeMillis(), "file:///scan.jpg", 1, "", false, "")
        (activity as NavigationController.Provider).provideNavigationController()
            .navigate(R.id.screen_save_result, bundleOf("EXTRA_SCAN_ID" to scan))
        // Navigation runs later on the looper, so the Cancel button is looked up only once
        // SaveResultFragment is on top.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is SaveResultFragment }
        AppHarness.topFragment(activity)!!.requireView().findViewById<View>(R.id.btn_cancel).performClick()
    }

    /**
     * Walks up from the top fragment through its parents. A null top fragment gives an empty
     * sequence, so the result is false while the splash is up.
     */
    private fun onDashboard(activity: MainActivity) =
        generateSequence(AppHarness.topFragment(activity)) { it.parentFragment }.any { it is DashboardFragment }
}
