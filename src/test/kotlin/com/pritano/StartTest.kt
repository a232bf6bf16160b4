/*
 * Checks both starts. A new install lands on the first onboarding page with some visible text. A
 * second launch in the same test lands on MainFragment, nested under DashboardFragment.
 */
package com.pritano

import com.pritano.fragments.DashboardFragment
import com.pritano.fragments.main.MainFragment
import com.pritano.fragments.onboarding.OnBoarding1Fragment
import com.pritano.testing.AppHarness
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsOnboardingPageOneAndTheNextStartTheDashboardAtHome() {
        val first = AppHarness.launch()
        val page = AppHarness.topFragment(first.get())
        assertTrue(page is OnBoarding1Fragment)
        assertTrue(AppHarness.visibleTexts(page!!.requireView()).isNotEmpty())
        first.pause().stop().destroy()

        val next = AppHarness.launch()
        val home = AppHarness.topFragment(next.get())
        assertTrue(home is MainFragment)
        // Walks up parentFragment links from the top fragment until null, so the dashboard may be
        // any ancestor, the top fragment included.
        assertTrue(generateSequence(home) { it.parentFragment }.any { it is DashboardFragment })
    }
}
