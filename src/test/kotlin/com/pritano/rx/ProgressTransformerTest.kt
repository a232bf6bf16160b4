/*
 * Checks RxTransformers.progress. A Single composed with it switches the provider's progress on at
 * subscription and off when the Single ends, whether with a value or an error. Building it for an
 * activity that is not a ProgressProvider throws IllegalArgumentException.
 */
package com.pritano.rx

import android.app.Activity
import com.pritano.interfaces.ProgressProvider
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressTransformerTest {

    @Test
    fun progressIsShownOnSubscribeAndHiddenOnSuccessOrError() {
        val seen = mutableListOf<Boolean>()
        val provider = object : ProgressProvider {
            override fun toggleProgress(show: Boolean) { seen.add(show) }
        }
        Single.just(1).compose(RxTransformers.progress<Int>(provider)).test().assertValue(1)
        Single.error<Int>(IllegalStateException()).compose(RxTransformers.progress<Int>(provider)).test()
            .assertError(IllegalStateException::class.java)
        // Two subscriptions, each one on and then one off, in order. A missing or doubled toggle
        // changes this list.
        assertEquals(listOf(true, false, true, false), seen)
    }

    @Test(expected = IllegalArgumentException::class)
    fun anActivityThatIsNoProgressProviderIsRefused() {
        // The exception comes from the progress call itself; nothing is subscribed.
        RxTransformers.progress<Int>(Robolectric.buildActivity(Activity::class.java).get())
    }
}
