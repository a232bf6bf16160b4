/*
 * Checks that CacheItem drops its value once its life time has passed, measured on Robolectric's
 * clock, which the test moves by exact milliseconds.
 */
package com.pritano.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// Instrumented, so CacheItem's clock is Robolectric's and the test moves it.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.pritano.helpers"])
class CacheItemTest {

    @Test
    fun aValueLivesForItsLifeTimeAndNotAMillisecondLonger() {
        val item = CacheItem<String>(1000)
        assertNull(item.get())
        item.put("a")
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        assertEquals("a", item.get())
        // Going from 999 ms to exactly 1000 ms is enough to empty the item, so a value is only
        // returned while its age is below the life time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertNull(item.get())
        // a new put starts a new life time
        item.put("b")
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        assertEquals("b", item.get())
    }
}
