/*
 * Walks the subscription screens while billing has no products, so each paywall shows its
 * remote-config texts and then the subscriptions-not-found dialog, whose cancel leaves the screen.
 * Each test reaches the dashboard through Steps, then opens a paywall either from the profile
 * banner or through navigate. It then polls with awaitTop and awaitDialog, because the screens and
 * dialogs only appear after asynchronous work. Only the onboarding path has the delayed close
 * buttons and the follow-up offers, and the last test supplies a rewarded ad so the free-result
 * dialog can appear.
 */
package com.pritano.billing

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.dialogs.GetFreeResultDialog
import com.pritano.dialogs.SpecialOfferDialog
import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.fragments.subscribe.SpecialOfferSubscribeFragment
import com.pritano.fragments.subscribe.SubscribeFiveCardsFragment
import com.pritano.fragments.subscribe.SubscribeNoCardFragment
import com.pritano.fragments.subscribe.SubscribeOneCardFragment
import com.pritano.fragments.subscribe.SubscribeThreeCardsFragment
import com.pritano.navigation.NavigationController
import com.pritano.profile.Steps
import com.pritano.profile.Steps.openProfile
import com.pritano.profile.Steps.row
import com.pritano.profile.Steps.rowValue
import com.pritano.profile.Steps.shownDialog
import com.pritano.profile.Steps.texts
import com.pritano.profile.Steps.toDashboard
import com.pritano.testing.AppHarness
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    /**
     * The dialog every paywall here ends in is recognised by this string, read from the app's
     * resources.
     */
    private val notFound get() = AppHarness.context.getString(R.string.subscriptions_not_found)

    @After
    fun withdrawAd() = RewardedAd.supplyForTest(null)

    @Test
    fun theProfileBannerOpensThePaywallWhichWithBillingUnavailableShowsItsErrorAndLeaves() {
        val activity = toDashboard().get()
        val profile = openProfile(activity)
        // The banner row is found by its title text; row returns null when no row carries that
        // title, and the !! then fails the test.
        row(profile, activity.getString(R.string.l1_banner_title))!!.performClick()

        // Remote config mode 5: five cards, texts from remote config
        val paywall = awaitTop<SubscribeFiveCardsFragment>(activity)
        val shown = AppHarness.visibleTexts(paywall.requireView())
        assertTrue(shown.containsAll(listOf("Choose your plan", "Check your skin whenever you need")))
        assertEquals(View.VISIBLE, paywall.requireView().findViewById<View>(R.id.iv_close).visibility)

        // No Play Store: no products, so the screen says so and leaves
        val error = awaitDialog(notFound)
        error.findViewById<View>(R.id.btn_cancel).performClick()
        // Cancelling the error pops the paywall the banner pushed onto the back stack, so the
        // profile is on top again.
        awaitTop<ProfileFragment>(activity)
    }

    @Test
    fun closingTheFiveCardsOpensTheSpecialOfferScreen() {
        val activity = toDashboard().get()
        navigate(activity, R.id.screen_subscribe_five_card)
        val five = awaitTop<SubscribeFiveCardsFragment>(activity)
        // The error dialog is awaited before the close press, so the order matches what a user
        // sees: products fail to load, then the paywall is closed.
        awaitDialog(notFound)
        five.requireView().findViewById<View>(R.id.iv_close).performClick()

        val offer = awaitTop<SpecialOfferSubscribeFragment>(activity)
        val view = offer.requireView()
        assertTrue(AppHarness.visibleTexts(view).containsAll(listOf("Special offer", "The yearly plan at a special price")))
        // The special-offer screen drops its card grid with GONE rather than INVISIBLE, so the
        // grid takes no space either.
        assertEquals(View.GONE, view.findViewById<View>(R.id.gv_subscribe).visibility)
        // Its close button always waits (3 s from remote config)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.iv_close).visibility)
        AppHarness.idleUntil { view.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
    }

    @Test
    fun theOtherPaywallsShowTheirRemoteConfigTextsAndTheError() {
        val activity = toDashboard().get()
        // Three cards and no card as the banner opens them in their modes (on the back stack); one card
        // only from onboarding, which it leaves for the dashboard
        val screens = listOf(
            Triple(R.id.screen_subscribe_three_card, SubscribeThreeCardsFragment::class.java, "Special prices"),
            Triple(R.id.screen_subscribe_no_card, SubscribeNoCardFragment::class.java, "Try all checks for free"),
            Triple(R.id.screen_subscribe_one_card, SubscribeOneCardFragment::class.java, "Unlock all skin checks")
        )
        // Each pass opens one screen, checks its title among the visible texts, cancels its error,
        // and waits to be back on the dashboard before the next screen opens.
        for ((screen, type, title) in screens) {
            navigate(activity, screen, fromOnboarding = type == SubscribeOneCardFragment::class.java)
            AppHarness.idleUntil { type.isInstance(AppHarness.topFragment(activity)) }
            assertTrue(AppHarness.visibleTexts(AppHarness.topFragment(activity)!!.requireView()).contains(title))
            awaitDialog(notFound).findViewById<View>(R.id.btn_cancel).performClick()
            // The back-stack screens return by popping and the onboarding one by leaving for the
            // dashboard, so this one check covers all three.
            AppHarness.idleUntil { onDashboard(activity) }
        }
    }

    @Test
    fun fromOnboardingThePaywallHoldsBackThenLeavesToTheDashboardsOffers() {
        val activity = toDashboard().get()
        navigate(activity, R.id.screen_subscribe_five_card, fromOnboarding = true)
        val paywall = awaitTop<SubscribeFiveCardsFragment>(activity)
        val close = paywall.requireView().findViewById<View>(R.id.iv_close)
        val error = awaitDialog(notFound)

        // Back does nothing; the close button appears after its delay (3 s)
        assertEquals(View.INVISIBLE, close.visibility)
        // Back is pressed while the close button is still hidden; the top fragment is checked only
        // after the delay has run, so a back press that had left would show as a different top
        // fragment.
        activity.onBackPressed()
        AppHarness.idleUntil { close.visibility == View.VISIBLE }
        assertTrue(AppHarness.topFragment(activity) is SubscribeFiveCardsFragment)

        // Leaving goes to the dashboard, which offers the special offer (2 s later); the dashboard
        // loads an ad, which here is there, so the free-result offer can follow
        RewardedAd.supplyForTest(RewardedAd(RewardItem(1, "result")))
        error.findViewById<View>(R.id.btn_cancel).performClick()
        // The special offer appears only after its delay, so shownDialog is polled rather than
        // read once right after the cancel.
        AppHarness.idleUntil { shownDialog() is SpecialOfferDialog }
        val offer = shownDialog()!!
        assertTrue(texts(offer).containsAll(listOf("Special offer", "Get the yearly plan at a special price.")))
        assertTrue(onDashboard(activity))

        // Closed (its close icon shows after 3 s): the free-result offer follows (3 s later)
        AppHarness.idleUntil { offer.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
        offer.findViewById<View>(R.id.iv_close).performClick()
        AppHarness.idleUntil { shownDialog() is GetFreeResultDialog }
        val freeResult = shownDialog()!!
        assertTrue(texts(freeResult).contains("Get a free result"))
        // Watching the ad grants the reward of 1, so the profile is expected to show 4 photos
        // left, one more than the 3 a fresh free plan shows in PurchaseTest.
        freeResult.findViewById<View>(R.id.btn_watch_ads).performClick()
        AppHarness.idleUntil { !freeResult.isShowing }
        assertEquals("4", rowValue(openProfile(activity), "Photos left"))
    }

    /** Opens a paywall as NavigationHelper does: from onboarding with the flag, else on the back stack. */
    private fun navigate(activity: MainActivity, screen: Int, fromOnboarding: Boolean = false) {
        // The back-stack options are always built but passed only off the onboarding path; from
        // onboarding the call carries the flag bundle and null options instead.
        val options = NavigationController.CustomOptions.Builder().addToBackStack(true).build()
        (activity as NavigationController.Provider).provideNavigationController().navigate(
            screen,
            if (fromOnboarding) bundleOf("EXTRA_FROM_ONBOARDING" to true) else null,
            if (fromOnboarding) null else options
        )
    }

    /**
     * True when the top fragment or any of its ancestors is a DashboardFragment, since the visible
     * fragment can be a child of the dashboard.
     */
    private fun onDashboard(activity: MainActivity) =
        generateSequence(AppHarness.topFragment(activity)) { it.parentFragment }.any { it is DashboardFragment }

    /**
     * The reified T lets the is-check and the cast name the fragment type. The cast after the wait
     * fails only if the top fragment changes in between.
     */
    private inline fun <reified T : Fragment> awaitTop(activity: MainActivity): T {
        AppHarness.idleUntil { AppHarness.topFragment(activity) is T }
        return AppHarness.topFragment(activity) as T
    }

    /**
     * Returns the shown dialog once its texts include the given text; the safe call and == true
     * make a missing dialog count as not yet.
     */
    private fun awaitDialog(text: String) = run {
        AppHarness.idleUntil { shownDialog()?.let { texts(it).contains(text) } == true }
        shownDialog()!!
    }
}
