/*
 * Drives the dashboard's bottom bar and its more-menu popup, and the first visit's sequence of
 * notification permission, gender choice and special offer. The first test starts from
 * HomeSteps.dashboard, where permission and gender are already answered. The second test launches
 * fresh and navigates to the dashboard itself. Screens are read through AppHarness.topFragment and
 * dialogs through HomeSteps.latestDialog, which returns only a dialog that is still showing. That
 * is why each dialog is dismissed before the next check.
 */
package com.pritano.home

import android.Manifest
import android.view.View
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.dialogs.ChooseGenderDialog
import com.pritano.dialogs.ChoosePhotoDialog
import com.pritano.dialogs.SetUpNotificationDialog
import com.pritano.dialogs.SpecialOfferDialog
import com.pritano.fragments.blog.BlogsFragment
import com.pritano.fragments.faq.FAQFragment
import com.pritano.fragments.history.HistoryFragment
import com.pritano.fragments.main.MainFragment
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.navigation.NavigationController
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Test
    fun tabsAndMoreMenuOpenTheirScreensAndBackReturnsHome() {
        val controller = HomeSteps.dashboard()
        val activity = controller.get()
        val bar = activity.findViewById<View>(R.id.bottom_nav_bar)
        fun top() = AppHarness.topFragment(activity)
        // tap only reaches views inside the bottom bar; the more-menu items are not in the bar, so
        // they are clicked through more.
        fun tap(id: Int) = bar.findViewById<View>(id).performClick().also { AppHarness.idleUntil { true } }
        fun more(item: Int) {
            tap(R.id.iv_menu)
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            // The popup's items are not views in the window, so the click goes straight to the
            // listener the app set on the latest popup menu, with the item looked up by id.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            AppHarness.idleUntil { true }
        }

        tap(R.id.iv_history)
        assertTrue(top() is HistoryFragment)
        tap(R.id.iv_profile)
        assertTrue(top() is ProfileFragment)
        more(R.id.blog)
        assertTrue(top() is BlogsFragment)
        more(R.id.faq)
        assertTrue(top() is FAQFragment)
        // Set up notification opens its dialog over the tab shown
        more(R.id.set_up_notification)
        assertTrue(HomeSteps.latestDialog() is SetUpNotificationDialog)
        // FAQ is still the top fragment, so the reminder dialog is shown over the tab and does not
        // replace it.
        assertTrue(top() is FAQFragment)
        HomeSteps.latestDialog()!!.dismiss()

        activity.onBackPressed()
        // After two tabs and two menu screens, a single back still ends on MainFragment, and the
        // home icon in the bar is then selected.
        AppHarness.idleUntil { top() is MainFragment }
        assertTrue(bar.findViewById<View>(R.id.iv_home).isSelected)

        tap(R.id.iv_take_photo)
        assertTrue(HomeSteps.latestDialog() is ChoosePhotoDialog)
        HomeSteps.latestDialog()!!.dismiss()

        // Back on Home leaves the app
        activity.onBackPressed()
        // isFinishing shows that this back closes the activity itself instead of opening another
        // screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstDashboardAsksPermissionAndGenderThenShowsThePopupAndTheNextStartAsksNothing() {
        // A plain launch, not HomeSteps.dashboard, so neither the permission nor the gender has
        // been asked yet.
        val first = AppHarness.launch()
        val activity = first.get()
        // Leaving onboarding without buying (OnBoarding5, the paywalls) arrives with the popup flag
        val navigation = (activity as NavigationController.Provider).provideNavigationController()
        navigation.navigate(R.id.screen_dashboard, bundleOf("EXTRA_SHOW_POPUP" to true))
        AppHarness.idleUntil { shadowOf(activity).lastRequestedPermission != null }
        // The request must name exactly one permission, POST_NOTIFICATIONS; any extra entry in the
        // array fails the comparison.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission!!.requestedPermissions.toList())
        HomeSteps.answerPermission(activity, granted = true)
        AppHarness.idleUntil { HomeSteps.latestDialog() is ChooseGenderDialog }
        val gender = HomeSteps.latestDialog()!!
        val confirm = gender.findViewById<View>(R.id.btn_confirm)
        // Confirm stays disabled until a gender is picked; the male icon is tapped before confirm,
        // so the click is accepted.
        assertFalse(confirm.isEnabled)
        gender.findViewById<View>(R.id.iv_male).performClick()
        confirm.performClick()
        // Remote config names a special-offer product, so the special offer shows after its delay
        AppHarness.idleUntil(timeoutMs = 6_000) { HomeSteps.latestDialog() is SpecialOfferDialog }
        HomeSteps.latestDialog()!!.dismiss()
        // The first activity is fully destroyed so that the next launch is a separate start that
        // reads the stored answers.
        first.pause().stop().destroy()

        val next = AppHarness.launch().get()
        AppHarness.idleUntil { true }
        // lastRequestedPermission belongs to the new activity's shadow, so null means this start
        // asked for nothing.
        assertNull(shadowOf(next).lastRequestedPermission)
        assertNull(HomeSteps.latestDialog())
    }
}
