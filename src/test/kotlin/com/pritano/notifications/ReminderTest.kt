/*
 * Covers reminders made in the dialog opened from the more-menu. setUpReminder fills the name,
 * description and date, confirms, and returns the stored row. pendingWork then finds the
 * WorkManager job enqueued under that row's id. The test driver marks a job's delay as met, so it
 * runs without waiting for its day. A reminder firing while the app is in front opens its dialog;
 * in the background it posts a system notification whose tap opens the app at that reminder. The
 * last test checks the dialog's field and date rules and the 30 s sandbox date.
 */
package com.pritano.notifications

import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.NotificationEventDialog
import com.pritano.dialogs.SetUpNotificationDialog
import com.pritano.entities.NotificationEntity
import com.pritano.fragments.DashboardFragment
import com.pritano.home.HomeSteps
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun aReminderIsStoredScheduledAndFiresIntoItsDialog() {
        val activity = HomeSteps.dashboard().get()
        val reminder = setUpReminder(activity, "Check moles", "Look at the left arm", daysAhead = 3)

        // TYPE_APP sets a reminder made in the app apart from pushes.
        assertEquals(NotificationEntity.TYPE_APP, reminder.type)
        assertEquals(listOf("Check moles", "Look at the left arm"), listOf(reminder.title, reminder.message))
        val work = pendingWork(reminder.id)

        // It fires while the app is in front: its dialog shows, no system notification
        WorkManagerTestInitHelper.getTestDriver(activity)!!.setInitialDelayMet(work.id)
        AppHarness.idleUntil { HomeSteps.latestDialog() is NotificationEventDialog }
        assertEquals("Check moles", title(HomeSteps.latestDialog()!!))
        // With the activity in front, the fired reminder posts no system notification at all.
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun twoRemindersFiredInTheBackgroundOpenTheirOwnDialogs() {
        val controller = HomeSteps.dashboard()
        val activity = controller.get()
        val first = setUpReminder(activity, "Arms", "Check both arms", daysAhead = 1)
        val second = setUpReminder(activity, "Back", "Ask someone to check your back", daysAhead = 2)
        val works = listOf(pendingWork(first.id), pendingWork(second.id))

        // The user leaves the app (back on Home); both reminders fire as system notifications
        activity.onBackPressed()
        // Back on Home finishes the activity, and the controller then destroys it, so no screen is
        // in front when the work runs.
        controller.pause().stop().destroy()
        // setInitialDelayMet runs each job at once, skipping its 1 or 2 days.
        works.forEach { WorkManagerTestInitHelper.getTestDriver(activity)!!.setInitialDelayMet(it.id) }
        AppHarness.idleUntil { notifications().size == 2 }

        for (reminder in listOf(first, second)) {
            // Each notification is matched by title, since the order of active notifications is
            // not relied on.
            val notification = notifications().first { shadowOf(it.notification).contentTitle == reminder.title }
            assertEquals(reminder.message, shadowOf(notification.notification).contentText)
            // A tap opens the app with the reminder's own dialog
            val tap = shadowOf(notification.notification.contentIntent).savedIntent
            // The intent saved in the tap's PendingIntent starts a new launch, as a tap on the
            // notification would.
            val opened = AppHarness.launch(tap)
            AppHarness.idleUntil { HomeSteps.latestDialog() is NotificationEventDialog }
            assertEquals(reminder.title, title(HomeSteps.latestDialog()!!))
            // Each opened activity is destroyed before the next notification's intent is launched.
            opened.pause().stop().destroy()
        }
    }

    @Test
    fun setUpNeedsAllThreeFieldsAndOnlyALaterDay() {
        val activity = HomeSteps.dashboard().get()
        val dialog = openSetUp(activity)
        val setUp = dialog.findViewById<View>(R.id.btn_set_up)
        val date = dialog.findViewById<EditText>(R.id.et_notification_date)
        // With all three fields empty, Set up starts disabled.
        assertFalse(setUp.isEnabled)

        // Yesterday and today are refused with the error; the date stays empty
        for (days in listOf(-1, 0)) {
            pickDay(dialog, days)
            // A refused day shows a CustomAlertDialog in front of the reminder dialog.
            val error = HomeSteps.latestDialog() as CustomAlertDialog
            assertEquals(activity.getString(R.string.select_date_error), error.findViewById<TextView>(R.id.tv_message).text.toString())
            error.dismiss()
            // The refused day is not written into the field, so it stays empty.
            assertEquals("", date.text.toString())
        }
        pickDay(dialog, 1)
        assertTrue(date.text.isNotEmpty())
        // A date alone does not enable Set up; the name and description are also needed.
        assertFalse(setUp.isEnabled)
        dialog.findViewById<EditText>(R.id.et_notification_name).setText("Check moles")
        assertFalse(setUp.isEnabled)
        dialog.findViewById<EditText>(R.id.et_notification_desc).setText("Look at the left arm")
        assertTrue(setUp.isEnabled)
        dialog.findViewById<EditText>(R.id.et_notification_name).setText("")
        // Clearing any one field disables the button again.
        assertFalse(setUp.isEnabled)

        // With the profile's notification-date sandbox on, the reminder is planned 30 s from now
        dialog.findViewById<EditText>(R.id.et_notification_name).setText("Check moles")
        // single fails unless exactly one DashboardFragment is attached, and its
        // sandboxPreferences switch is the one flipped.
        val dashboard = activity.supportFragmentManager.fragments.single { it is DashboardFragment } as DashboardFragment
        // The sandbox overrides the day picked, tomorrow, with a time 30 s from now.
        dashboard.sandboxPreferences.isEnabledNotificationDateSandbox = true
        val before = System.currentTimeMillis()
        setUp.performClick()
        AppHarness.idleUntil { HomeSteps.latestDialog() is NotificationEventDialog }
        val planned = HomeSteps.value(HomeSteps.model(activity).getAllNotifications()).single().plannedDate
        // The bounds hold the click between two clock reads; with before = 1000 and 1500 read
        // after, planned must lie in 31000..31500.
        assertTrue(planned in before + 30_000..System.currentTimeMillis() + 30_000)
    }

    private fun openSetUp(activity: Activity): SetUpNotificationDialog {
        activity.findViewById<View>(R.id.iv_menu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.set_up_notification))
        AppHarness.idleUntil { HomeSteps.latestDialog() is SetUpNotificationDialog }
        // Items on the popup are clicked through its listener, as in the dashboard test, and the
        // shown dialog is returned.
        return HomeSteps.latestDialog() as SetUpNotificationDialog
    }

    /** Picks the day [daysAhead] from today in the date field's picker. */
    private fun pickDay(dialog: SetUpNotificationDialog, daysAhead: Int) {
        dialog.findViewById<View>(R.id.et_notification_date).performClick()
        val picker = HomeSteps.latestDialog() as DatePickerDialog
        // add rolls over months and years, so one day after January 31 is February 1.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        // Calendar.MONTH is zero-based, as updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait for the picker to close lets the date, or the error dialog, settle before the
        // caller checks.
        AppHarness.idleUntil { !picker.isShowing }
    }

    /** Sets up a reminder from the more-menu as the user does; returns it as stored. */
    private fun setUpReminder(activity: Activity, name: String, description: String, daysAhead: Int): NotificationEntity {
        val dialog = openSetUp(activity)
        dialog.findViewById<EditText>(R.id.et_notification_name).setText(name)
        dialog.findViewById<EditText>(R.id.et_notification_desc).setText(description)
        pickDay(dialog, daysAhead)
        dialog.findViewById<View>(R.id.btn_set_up).performClick()
        // The dialog that describes the planned reminder
        AppHarness.idleUntil { HomeSteps.latestDialog() is NotificationEventDialog }
        // The planned reminder's dialog repeats its title and must be dismissed before the next
        // step.
        assertEquals(name, title(HomeSteps.latestDialog()!!))
        HomeSteps.latestDialog()!!.dismiss()
        // The row is picked by title, so several reminders can be stored and each one still found.
        return HomeSteps.value(HomeSteps.model(activity).getAllNotifications()).single { it.title == name }
    }

    private fun pendingWork(id: Long): WorkInfo {
        // single fails unless exactly one job is registered under the unique name NOTIFICATION_
        // plus the id.
        val work = WorkManager.getInstance(AppHarness.context).getWorkInfosForUniqueWork("NOTIFICATION_$id").get().single()
        // ENQUEUED shows the job is scheduled and has not run yet.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        return work
    }

    /**
     * Reads the title of both the planned-reminder dialog and the fired-reminder dialog through
     * the same view id.
     */
    private fun title(dialog: android.app.Dialog) = dialog.findViewById<TextView>(R.id.tv_title).text.toString()

    /**
     * Reads the same active notifications as in the push test.
     */
    private fun notifications() =
        shadowOf(AppHarness.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.toList()
}
