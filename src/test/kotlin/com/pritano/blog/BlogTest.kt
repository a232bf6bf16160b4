/*
 * Checks the blog tab end to end against StubServers. The list fills from the back end, the first
 * row opens BlogActivity, its WebView gets the combined blog HTML, and the toolbar back button
 * finishes it. The companion holds two helpers other tests import: one picks an item from the
 * bottom bar's more-menu, the other turns the last intent an activity started into a running
 * activity.
 */
package com.pritano.blog

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.BlogActivity
import com.pritano.activities.MainActivity
import com.pritano.fragments.blog.BlogsFragment
import com.pritano.testing.AppHarness
import com.pritano.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class BlogTest {

    @Test
    fun theBlogTabListsTheBlogsAndATapOpensTheBlogPage() {
        // A first launch is run and torn down so that the second launch starts past onboarding, on
        // the screen with the bottom bar, as StartTest expects.
        AppHarness.launch().pause().stop().destroy()
        val activity = AppHarness.launch().get()
        openFromMoreMenu(activity, R.id.blog)
        AppHarness.idleUntil { AppHarness.topFragment(activity) is BlogsFragment }
        val tab = AppHarness.topFragment(activity)!!.requireView()
        val list = tab.findViewById<RecyclerView>(R.id.rv_blogs)
        // Waits for both the adapter count and attached children, since items can be in the
        // adapter before any row view exists; three is the count expected from StubServers.
        AppHarness.idleUntil { list.adapter!!.itemCount == 3 && list.childCount > 0 }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_empty_blogs).visibility)
        val first = list.getChildAt(0)
        assertEquals("Sun safety every day", first.findViewById<TextView>(R.id.tv_title).text.toString())

        first.performClick()
        val page = startedActivity(activity, BlogActivity::class.java)
        assertEquals(page.getString(R.string.blog), page.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = shadowOf(page.findViewById<WebView>(R.id.webview))
        AppHarness.idleUntil { web.lastLoadDataWithBaseURL != null }
        val html = web.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<div class=\"text-container\"><h1>Sun safety every day</h1>"))
        assertTrue(StubServers.backend.requests.contains("GET /blog/sun-safety?combine=true"))
        page.findViewById<View>(R.id.btn_toolbar_back).performClick()
        assertTrue(page.isFinishing)
    }

    companion object {
        /** Opens the bottom bar's more-menu and picks [itemId] in it. */
        fun openFromMoreMenu(activity: MainActivity, itemId: Int) {
            activity.findViewById<View>(R.id.iv_menu).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            // Calls the popup's item listener with the found item, as a tap on that menu entry
            // would.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
        }

        /** The activity [from] started last, checked to be [type], started as Android would. */
        fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
            // nextStartedActivity removes the intent from Robolectric's queue, so consecutive
            // calls see consecutive starts.
            val intent = shadowOf(from).nextStartedActivity
            assertEquals(type.name, intent.component!!.className)
            // setup takes the new activity through create, start and resume, so its views are
            // ready to query.
            return Robolectric.buildActivity(type, intent).setup().get()
        }
    }
}
