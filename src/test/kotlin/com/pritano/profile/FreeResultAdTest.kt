/*
 * Checks the rewarded-ad row of the profile. With no ad it stays hidden, an ad closed before its
 * reward changes nothing, and an ad watched to the end credits one photo and hides the row. Each
 * phase destroys the activity and launches a new one, so the app gets the ad supplied for that
 * phase. The photo counts carry over between phases through the stored preferences.
 */
package com.pritano.profile

import android.view.View
import com.pritano.R
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.profile.Steps.openProfile
import com.pritano.profile.Steps.row
import com.pritano.profile.Steps.rowValue
import com.pritano.profile.Steps.toDashboard
import com.pritano.testing.AppHarness
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeResultAdTest {

    /**
     * Clears the supplied ad after each test, so later tests again get no fill.
     */
    @After
    fun withdrawAd() = RewardedAd.supplyForTest(null)

    @Test
    fun anEarnedRewardIsCreditedAndAnUnearnedOneIsNot() {
        // No ad server here: no fill, so the row stays hidden even with no photos left
        var start = toDashboard()
        var profile = useUpPhotos(openProfile(start.get()))
        assertNull(watchButton(profile))

        // An ad the user closes before the reward
        start.pause().stop().destroy()
        // An ad with no reward item stands for one the user closes early.
        RewardedAd.supplyForTest(RewardedAd(null))
        start = toDashboard()
        profile = openProfile(start.get())
        watchButton(profile)!!.performClick()
        // Gives any credit time to reach the row before checking that it stayed at 0.
        Steps.pass(300)
        assertEquals("0", rowValue(profile, "Photos left"))

        // An ad watched to the end: the reward count from remote config (1) is credited
        start.pause().stop().destroy()
        RewardedAd.supplyForTest(RewardedAd(RewardItem(1, "result")))
        start = toDashboard()
        profile = openProfile(start.get())
        watchButton(profile)!!.performClick()
        AppHarness.idleUntil { rowValue(profile, "Photos left") == "1" }
        assertEquals("1", rowValue(profile, "Number of photos"))
        // Once a photo is left again, the watch row is hidden.
        assertNull(watchButton(profile))
    }

    /** Three photos taken (the upload counts each), which is the free plan's all. */
    private fun useUpPhotos(profile: ProfileFragment): ProfileFragment {
        // Three increments bring Photos left from 3 to 0, the free plan's full count.
        repeat(3) { profile.subscribePreferences.incrementTakenPhotoCount() }
        AppHarness.idleUntil { rowValue(profile, "Photos left") == "0" }
        return profile
    }

    /**
     * Null when the watch-ad row is absent from the list.
     */
    private fun watchButton(profile: ProfileFragment): View? =
        row(profile, profile.getString(R.string.l1_watch_ad))?.findViewById(R.id.btn_watch_ads)
}
