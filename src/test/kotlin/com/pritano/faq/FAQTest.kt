/*
 * Opens the FAQ from the more-menu after a first launch has been torn down, then taps rows and
 * checks the screen each one opens and the way back. Every helper reads the activity that openFaq
 * sets through top, so openFaq must run first. The second test makes Robolectric's MediaPlayer
 * report a one-second video, so the how-to-use screen can play and loop it. It also checks that
 * the window goes full screen while the video plays and returns to normal when the screen is
 * closed.
 */
package com.pritano.faq

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.blog.BlogTest.Companion.openFromMoreMenu
import com.pritano.fragments.faq.FAQDetailsFragment
import com.pritano.fragments.faq.FAQEarlyDetectionFragment
import com.pritano.fragments.faq.FAQFragment
import com.pritano.fragments.faq.HowToSaveResultFragment
import com.pritano.fragments.faq.HowToUseFragment
import com.pritano.testing.AppHarness
import com.pritano.views.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FAQTest {

    private lateinit var activity: MainActivity
    /**
     * Read afresh on every use, so after a navigation it is the new top fragment; the !! fails
     * when nothing is on top.
     */
    private val top get() = AppHarness.topFragment(activity)!!

    private fun openFaq() {
        AppHarness.launch().pause().stop().destroy()
        activity = AppHarness.launch().get()
        openFromMoreMenu(activity, R.id.faq)
        AppHarness.idleUntil { top is FAQFragment }
    }

    /** Taps the FAQ row titled [titleResId], scrolling the list to it as the user does. */
    private fun tapRow(titleResId: Int) {
        val list = top.requireView().findViewById<RecyclerView>(R.id.rv_faq)
        val title = activity.getString(titleResId)
        // Only attached children are searched, so a row scrolled out of view is found only once
        // the list brings it in.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as TextView).text == title }
        // While the row is missing or not shown, also makes the check false and scrolls the list
        // 50 px further, so each failed check moves the list once more.
        AppHarness.idleUntil { row()?.isShown ?: false.also { list.scrollBy(0, 50) } }
        row()!!.performClick()
    }

    private fun back() {
        top.requireView().findViewById<View>(R.id.btn_toolbar_back).performClick()
        AppHarness.idleUntil { top is FAQFragment }
    }

    @Test
    fun anItemOpensItsAnswerEarlyDetectionItsSixLinksAndHowToSaveResultsItsPage() {
        openFaq()
        tapRow(R.string.faq_item_1)
        AppHarness.idleUntil { top is FAQDetailsFragment }
        val answer = top.requireView()
        assertEquals(activity.getString(R.string.faq_item_1), answer.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(activity.getString(R.string.faq_text_1), answer.findViewById<TextView>(R.id.tv_text).text.toString())
        back()

        tapRow(R.string.faq_item_early_detection)
        AppHarness.idleUntil { top is FAQEarlyDetectionFragment }
        // Each link is clicked and the ACTION_VIEW intent it started is taken before the next
        // click, so the six URLs come out in click order.
        val links = listOf(R.id.tv_icon1_url, R.id.tv_icon2_url, R.id.tv_cat1_link, R.id.tv_cat2_link, R.id.tv_cat3_link, R.id.tv_cat4_link)
            .map { id ->
                top.requireView().findViewById<View>(id).performClick()
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                intent.dataString!!
            }
        // Six distinct values mean no two links open the same address.
        assertEquals(6, links.distinct().size)
        assertTrue(links.all { it.startsWith("https://") })
        back()

        tapRow(R.string.faq_item_how_to_save_results)
        AppHarness.idleUntil { top is HowToSaveResultFragment }
        back()
    }

    @Test
    fun howToUseShowsFourPagesAndLoopsTheVideoInFullScreenWhileShown() {
        // Robolectric's MediaPlayer plays any source as a one-second video
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        openFaq()
        tapRow(R.string.faq_item_how_to_use)
        AppHarness.idleUntil { top is HowToUseFragment }
        val screen = top.requireView()
        val gallery = screen.findViewById<View>(R.id.gv_how_to_use).findViewById<ViewPager2>(R.id.vp_gallery)
        assertEquals(4, gallery.adapter!!.itemCount)
        val video = screen.findViewById<VideoView>(R.id.vv_how_to_use)
        AppHarness.idleUntil { video.isPlaying }
        // Three seconds pass on the main looper, three times the video's length, so the video
        // still playing afterwards shows that it loops rather than stopping at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(video.isPlaying)
        val decor = activity.window.decorView
        // A nonzero systemUiVisibility counts as full screen here, and closing the screen must set
        // it back to 0.
        AppHarness.idleUntil { decor.systemUiVisibility != 0 }

        screen.findViewById<View>(R.id.btn_how_to_use_close).performClick()
        AppHarness.idleUntil { top is FAQFragment }
        assertEquals(0, decor.systemUiVisibility)
    }
}
