/*
 * Drives FCMService directly with data messages and reads the result in two places: the shadow
 * NotificationManager's active notifications and the rows the view model returns. The first test
 * follows one push through the Home notification strip to its deletion, then checks that a new
 * token is saved in userPreferences. The second test checks that a push with an empty body, and
 * one that arrives while notifications are switched off in the preferences, leave no trace.
 */
package com.pritano.notifications

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.entities.NotificationEntity
import com.pritano.fragments.main.MainFragment
import com.pritano.home.HomeSteps
import com.pritano.services.FCMService
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun aPushIsStoredShownAndListedOnHomeAndItsTokenKept() {
        val activity = HomeSteps.dashboard().get() as MainActivity
        // The service is built and created by Robolectric, and its callbacks are called by the
        // test instead of by Firebase.
        val service = Robolectric.buildService(FCMService::class.java).create().get()

        service.onMessageReceived(message("Skin check", "Time for your monthly check"))
        AppHarness.idleUntil { notifications().size == 1 }
        // single shows that exactly one notification was posted for the one message.
        val shown = notifications().single().notification
        assertEquals("Skin check", shadowOf(shown).contentTitle)
        assertEquals("Time for your monthly check", shadowOf(shown).contentText)
        val stored = HomeSteps.value(HomeSteps.model(activity).getAllNotifications()).single()
        // The stored row is typed TYPE_FCM, which sets it apart from reminders set up in the app.
        assertEquals(NotificationEntity.TYPE_FCM, stored.type)

        // The Home strip lists it; a tap on its delete icon removes it
        val home = AppHarness.topFragment(activity) as MainFragment
        val strip = home.childFragmentManager.findFragmentById(R.id.f_main_notifications)!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_notifications)
        AppHarness.idleUntil { strip.adapter!!.itemCount == 1 }
        // The strip is laid out inside apply before its texts are read, so its row has been drawn.
        assertTrue(AppHarness.visibleTexts(strip.apply { HomeSteps.layout(this) }).contains("Time for your monthly check"))
        strip.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        // The row leaves both the strip and the stored notifications.
        AppHarness.idleUntil { strip.adapter!!.itemCount == 0 }
        assertTrue(HomeSteps.value(HomeSteps.model(activity).getAllNotifications()).isEmpty())

        service.onNewToken("token-2")
        // The token is read back through the activity's userPreferences.
        assertEquals("token-2", activity.userPreferences.getFCMToken())
    }

    @Test
    fun aPushWithAnEmptyBodyOrWithNotificationsOffIsNeitherStoredNorShown() {
        // A plain launch does not reach the dashboard's permission request, so POST_NOTIFICATIONS
        // is granted straight on the shadow application.
        val activity = AppHarness.launch().get() as MainActivity
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(FCMService::class.java).create().get()

        service.onMessageReceived(message("Skin check", ""))
        activity.userPreferences.setNotificationsEnabled(false)
        service.onMessageReceived(message("Skin check", "Switched off"))
        activity.userPreferences.setNotificationsEnabled(true)
        // Three messages: one with an empty body, one while switched off, and one after switching
        // back on; only the third may leave a trace.
        service.onMessageReceived(message("Skin check", "Switched on"))

        AppHarness.idleUntil { notifications().isNotEmpty() }
        // Exactly one notification and one stored row, both with the third message's text, prove
        // the other two were dropped.
        assertEquals(listOf("Switched on"), notifications().map { shadowOf(it.notification).contentText })
        assertEquals(listOf("Switched on"), HomeSteps.value(HomeSteps.model(activity).getAllNotifications()).map { it.message })
    }

    /** A data message as Firebase delivers it to the service. */
    private fun message(title: String, body: String) = RemoteMessage(bundleOf("title" to title, "body" to body))

    /**
     * The notifications the shadow NotificationManager holds as active right now.
     */
    private fun notifications() =
        shadowOf(AppHarness.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.toList()
}
