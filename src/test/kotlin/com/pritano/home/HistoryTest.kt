/*
 * Walks the History tab as a user does, on the dashboard's female figure. The walk goes from the
 * per-area counts to one area's results, then to one result's scans and their article, and deletes
 * along the way. Scans are stored straight through HomeSteps.storeScan on the front head category.
 * Each deletion is then checked against the view model and the photo files, not only against the
 * lists shown. row and swipeLeft work on whatever rows the RecyclerView has laid out, so row first
 * forces a layout of a phone-sized window.
 */
package com.pritano.home

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.ArticleActivity
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.entities.CategoryEntity
import com.pritano.entities.ScanEntity
import com.pritano.fragments.history.HistoryFragment
import com.pritano.fragments.preview.CategoryScansFragment
import com.pritano.fragments.preview.ScanObjectFragment
import com.pritano.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Test
    fun categoryResultsAreListedOneIsSwipedAwayAndTheLastScanClosesItsResult() {
        val controller = HomeSteps.dashboard()
        val activity = controller.get()
        // The true flag selects the front head category; the back head is a different category
        // with its own id.
        val headFront = HomeSteps.categoryId(activity, CategoryEntity.TYPE_HEAD, true)
        HomeSteps.storeScan(activity, headFront, "Left cheek", ScanEntity.RISK_LEVEL_LOW)
        val noseScan = HomeSteps.storeScan(activity, headFront, "Nose", ScanEntity.RISK_LEVEL_HIGH, diagnosis = "Melanoma")
        fun top() = AppHarness.topFragment(activity)

        activity.findViewById<View>(R.id.iv_history).performClick()
        AppHarness.idleUntil { top() is HistoryFragment }
        val history = top()!!.requireView()
        // The title names the side shown, and the tab opens on the front.
        assertEquals("History / Front", history.findViewById<TextView>(R.id.tv_title).text.toString())
        val categories = history.findViewById<RecyclerView>(R.id.rv_history)
        val head = row(categories) { it.findViewById<TextView>(R.id.tv_title).text == "Head" }
        // The head row counts two because both scans were stored in the front head category.
        assertEquals("2", head.findViewById<TextView>(R.id.tv_value).text.toString())
        // The switch shows the other side of the chosen gender's figure; on the back the head has nothing
        val switch = history.findViewById<ImageView>(R.id.iv_switch_figure)
        // The switch icon shows the female back because HomeSteps.dashboard answered the gender
        // dialog with female.
        assertEquals(R.drawable.ic_preview_female_back, shadowOf(switch.drawable).createdFromResId)
        switch.performClick()
        assertEquals("History / Back", history.findViewById<TextView>(R.id.tv_title).text.toString())
        // Both scans sit in the front head category, so the head row on the back counts 0.
        assertEquals("0", row(categories) { it.findViewById<TextView>(R.id.tv_title).text == "Head" }.findViewById<TextView>(R.id.tv_value).text.toString())
        switch.performClick()
        // The second switch returns to the front, where the head row holds the results that are
        // opened next.
        row(categories) { it.findViewById<TextView>(R.id.tv_title).text == "Head" }.performClick()

        // The category's results; a swipe asks, and confirming deletes the result with its scans and photos
        AppHarness.idleUntil { top() is CategoryScansFragment }
        val results = top()!!.requireView().findViewById<RecyclerView>(R.id.rv_category_scans)
        // The results arrive asynchronously, so the test waits for both rows before searching
        // them.
        AppHarness.idleUntil { results.adapter!!.itemCount == 2 }
        val cheek = row(results) { it.findViewById<TextView>(R.id.tv_title).text == "Left cheek" }
        // The cheek's result and its photo path are read before the swipe, so they can still be
        // checked after the deletion.
        val cheekObject = HomeSteps.value(HomeSteps.model(activity).getScanObjectsWithLastScan(headFront)).first { it.name == "Left cheek" }
        val cheekPhoto = File(Uri.parse(cheekObject.lastScan!!.photoUri).path!!)
        swipeLeft(results, cheek)
        AppHarness.idleUntil { HomeSteps.latestDialog() is CustomAlertDialog }
        // Nothing is deleted until the confirm button in the alert is clicked.
        HomeSteps.latestDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { results.adapter!!.itemCount == 1 }
        assertTrue(HomeSteps.value(HomeSteps.model(activity).getScans(cheekObject.id)).isEmpty())
        // The photo file on disk goes with the database rows.
        assertFalse(cheekPhoto.exists())

        // The result left opens its scans; the diagnosis opens its article
        row(results) { it.findViewById<TextView>(R.id.tv_title).text == "Nose" }.performClick()
        AppHarness.idleUntil { top() is ScanObjectFragment }
        val scans = top()!!.requireView().findViewById<RecyclerView>(R.id.rv_scan_object)
        assertEquals("Nose", top()!!.requireView().findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        // The Nose result holds one scan, so any laid-out row is that scan.
        val scan = row(scans) { true }
        scan.findViewById<View>(R.id.tv_text).performClick()
        // nextStartedActivity returns the intent the tap started, since no article activity is
        // really created here.
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, article.component!!.className)
        // The diagnosis passed to storeScan, Melanoma, reaches the article as its name inside the
        // EXTRA_ARGUMENTS bundle.
        assertEquals("Melanoma", article.getBundleExtra("EXTRA_ARGUMENTS")!!.getString("EXTRA_ARTICLE_NAME"))

        // Deleting its only scan closes the screen
        scan.findViewById<View>(R.id.iv_delete).performClick()
        HomeSteps.latestDialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppHarness.idleUntil { top() is CategoryScansFragment }
        // getLastScans no longer holds the Nose scan id returned by storeScan.
        assertTrue(HomeSteps.value(HomeSteps.model(activity).getLastScans()).none { it.id == noseScan })

        // Turning the device keeps the category's results open under the History tab
        controller.recreate()
        // After recreate the old activity is gone, so the tab is tapped on the new one from
        // controller.get().
        controller.get().findViewById<View>(R.id.iv_history).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(controller.get()) is CategoryScansFragment }
    }

    private fun row(list: RecyclerView, match: (View) -> Boolean): View {
        HomeSteps.layout(list)
        // first throws if no laid-out row matches, so a row scrolled out of view counts as
        // missing.
        return (0 until list.childCount).map { list.getChildAt(it) }.first(match)
    }

    /** A finger drags [row] to the left across most of the list and lifts, drawing each frame. */
    private fun swipeLeft(list: RecyclerView, row: View) {
        // The finger moves along the row's vertical middle and starts 10 px inside the list's
        // right edge.
        val y = row.top + row.height / 2f
        val start = list.width - 10f
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Int) {
            // Every event shares the down time, and each step adds 16 ms, one frame.
            val event = MotionEvent.obtain(time, time + step * 16L, action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            // A draw onto a throwaway bitmap of the list's size follows every event, so the list
            // renders the swipe frame by frame.
            list.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(list.width, list.height, android.graphics.Bitmap.Config.ARGB_8888)))
        }
        touch(MotionEvent.ACTION_DOWN, start, 0)
        // Twenty moves of width × 0.6 / 20 each; on a 1080 px list that is 32.4 px a step, 648 px
        // in all.
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, start - step * list.width * 0.6f / 20, step)
        // The up lands at the same 0.6 width as the last move, at step 21, so the finger lifts
        // where the drag ended.
        touch(MotionEvent.ACTION_UP, start - list.width * 0.6f, 21)
        // The list tells of the swipe after its animation's 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }
}
