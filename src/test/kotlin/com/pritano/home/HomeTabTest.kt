/*
 * Checks the Home tab's parts and the screens they open, from a dashboard with gender female.
 * MainFragment holds each part as a child fragment found by container id, and part and page read
 * views from those children. Two scans, one on the front head and one on the back body, feed the
 * statistics, body map and last-scans checks. Every opened screen is left with back, and the test
 * waits for MainFragment before the next tap, so each step starts from Home.
 */
package com.pritano.home

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.AmazonShoppingActivity
import com.pritano.activities.BlogActivity
import com.pritano.blog.BlogTest
import com.pritano.dialogs.SetUpNotificationDialog
import com.pritano.fragments.blog.BlogsFragment
import com.pritano.fragments.faq.FAQEarlyDetectionFragment
import com.pritano.fragments.faq.HowToUseFragment
import com.pritano.fragments.history.HistoryFragment
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanEntity
import com.pritano.fragments.main.MainFragment
import com.pritano.fragments.preview.CategoryScansFragment
import com.pritano.fragments.preview.ResultPreviewFragment
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {

    @Test
    fun statisticsBodyMapAndLastScansShowTwoStoredScans() {
        val activity = HomeSteps.dashboard().get()
        val home = AppHarness.topFragment(activity) as MainFragment
        // findFragmentById looks up the child fragment placed in the container with that id; the
        // !! fails if the part is missing.
        fun part(id: Int): View = home.childFragmentManager.findFragmentById(id)!!.requireView()
        fun text(part: Int, id: Int) = part(part).findViewById<TextView>(id).text.toString()

        HomeSteps.storeScan(activity, HomeSteps.categoryId(activity, CategoryEntity.TYPE_HEAD, true), "Left cheek", ScanEntity.RISK_LEVEL_LOW)
        // The false flag stores the shoulder in the back body category, so it shows on the
        // figure's back.
        HomeSteps.storeScan(activity, HomeSteps.categoryId(activity, CategoryEntity.TYPE_BODY, false), "Shoulder", ScanEntity.RISK_LEVEL_HIGH)

        // The counts reach the fragment asynchronously, so the test waits until the uploaded value
        // reads 2 before the other fields are compared.
        AppHarness.idleUntil { text(R.id.f_main_statistic, R.id.tv_photos_uploaded_value) == "2" }
        assertEquals("2", text(R.id.f_main_statistic, R.id.v_chart))
        // Without problems counts the one low-risk scan, and diagnosed problems counts the one
        // high-risk scan.
        assertEquals("1", text(R.id.f_main_statistic, R.id.tv_photos_without_problems_value))
        assertEquals("1", text(R.id.f_main_statistic, R.id.tv_photos_diagnosed_problems_value))

        // Body map: the front shows the head's result, the back the body's
        assertEquals(listOf("1", "0"), listOf(text(R.id.f_main_body_map, R.id.tv_category_head), text(R.id.f_main_body_map, R.id.tv_category_body)))
        part(R.id.f_main_body_map).findViewById<View>(R.id.iv_switch_figure).performClick()
        // The head scan is on the front and the body scan on the back, so switching the figure
        // swaps the counts from 1, 0 to 0, 1.
        assertEquals(listOf("0", "1"), listOf(text(R.id.f_main_body_map, R.id.tv_category_head), text(R.id.f_main_body_map, R.id.tv_category_body)))

        // Last scans: newest first; a tap opens that result with its toolbar
        assertTrue(part(R.id.f_main_last_scanning).findViewById<View>(R.id.tv_title).isShown)
        val lastScans = part(R.id.f_main_last_scanning).findViewById<RecyclerView>(R.id.rv_last_scanning)
        // findViewHolderForAdapterPosition only finds attached holders, so the list is laid out
        // first.
        HomeSteps.layout(lastScans)
        assertEquals(2, lastScans.adapter!!.itemCount)
        val newest = lastScans.findViewHolderForAdapterPosition(0)!!.itemView
        // Position 0 holds the shoulder, stored second, which shows the newest is first.
        assertEquals("Shoulder", newest.findViewById<TextView>(R.id.tv_title).text.toString())
        newest.performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        // The preview opened from Home shows its toolbar.
        assertTrue(AppHarness.topFragment(activity)!!.requireView().findViewById<View>(R.id.toolbar).isShown)
        activity.onBackPressed()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is MainFragment }

        // An area with results opens them
        part(R.id.f_main_body_map).findViewById<View>(R.id.tv_category_body).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is CategoryScansFragment }
    }

    @Test
    fun homeCardsAndLinksOpenTheirScreens() {
        val activity = HomeSteps.dashboard().get()
        val home = AppHarness.topFragment(activity) as MainFragment
        fun part(id: Int): View = home.childFragmentManager.findFragmentById(id)!!.requireView()
        fun top() = AppHarness.topFragment(activity)
        fun backHome() {
            activity.onBackPressed()
            AppHarness.idleUntil { top() is MainFragment }
        }
        fun page(gallery: Int, position: Int): View {
            // The gallery's first child is cast to the RecyclerView that holds its pages, and a
            // page is read as that list's row at the given position.
            val pages = (part(gallery).findViewById<ViewGroup>(R.id.vp_gallery).getChildAt(0) as RecyclerView)
            HomeSteps.layout(pages)
            return pages.findViewHolderForAdapterPosition(position)!!.itemView
        }

        // Carousel: History, Blog, Set up notification
        page(R.id.f_main_carousel, 0).findViewById<View>(R.id.iv_gallery_icon).performClick()
        AppHarness.idleUntil { top() is HistoryFragment }
        backHome()
        page(R.id.f_main_carousel, 1).findViewById<View>(R.id.iv_gallery_icon).performClick()
        AppHarness.idleUntil { top() is BlogsFragment }
        backHome()
        page(R.id.f_main_carousel, 2).findViewById<View>(R.id.iv_gallery_icon).performClick()
        AppHarness.idleUntil { HomeSteps.latestDialog() is SetUpNotificationDialog }
        HomeSteps.latestDialog()!!.dismiss()

        part(R.id.f_main_early_detection).findViewById<View>(R.id.btn_read_more).performClick()
        AppHarness.idleUntil { top() is FAQEarlyDetectionFragment }
        backHome()
        part(R.id.f_main_body_map).findViewById<View>(R.id.tv_how_to_use).performClick()
        AppHarness.idleUntil { top() is HowToUseFragment }
        backHome()

        // Blogs for you: the back end's favourites; a tap opens the blog, "read other blogs" the Blog tab
        val blogs = part(R.id.f_main_interesting_for_you)
        // The favourites arrive asynchronously, so the test waits until the gallery holds two
        // pages.
        AppHarness.idleUntil { blogs.findViewById<ViewGroup>(R.id.vp_gallery).let { (it.getChildAt(0) as RecyclerView).adapter!!.itemCount == 2 } }
        assertTrue(AppHarness.visibleTexts(blogs).containsAll(listOf("Sun safety every day", "The ABCDE rule for moles")))
        page(R.id.f_main_interesting_for_you, 0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BlogActivity::class.java.name, started.component!!.className)
        // The first page's blog id travels inside the EXTRA_ARGUMENTS bundle.
        assertEquals("sun-safety", started.getBundleExtra("EXTRA_ARGUMENTS")!!.getString("EXTRA_BLOG_ID"))
        blogs.findViewById<View>(R.id.btn_read_other_blogs).performClick()
        AppHarness.idleUntil { top() is BlogsFragment }
        backHome()

        // The shop banner opens the shop page at its address
        val banner = part(R.id.f_main_amazon_banner).findViewById<View>(R.id.iv_amazon_banner)
        assertTrue(banner.isShown)
        banner.performClick()
        // The shop activity is taken as a started activity, so its own views can be checked.
        val shop = BlogTest.startedActivity(activity, AmazonShoppingActivity::class.java)
        assertEquals(shop.getString(R.string.shop), shop.findViewById<TextView>(R.id.tv_title).text.toString())
        // The WebView's last loaded URL must equal the amazon_shopping_url string resource.
        assertEquals(shop.getString(R.string.amazon_shopping_url), shadowOf(shop.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
