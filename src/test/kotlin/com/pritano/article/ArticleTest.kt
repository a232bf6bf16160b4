/*
 * Puts a saved scan result on the result preview screen and checks that its two tappable texts
 * open ArticleActivity with different article content. The scan's text and JSON mimic a photo-scan
 * answer, and both article requests name Nevus, its diagnosis. After each tap the test takes the
 * activity the app started, waits for its WebView to receive HTML, and checks
 * StubServers.backend's request log for the query the app sent.
 */
package com.pritano.article

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.pritano.R
import com.pritano.activities.ArticleActivity
import com.pritano.blog.BlogTest.Companion.startedActivity
import com.pritano.entities.ScanEntity
import com.pritano.fragments.preview.ResultPreviewFragment
import com.pritano.navigation.NavigationController
import com.pritano.testing.AppHarness
import com.pritano.testing.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleTest {

    @Test
    fun aResultOpensTheFullArticleFromItsDiagnosisAndTheShortOneFromItsHelpfulInfo() {
        val activity = AppHarness.launch().get()
        // a saved result as the photo-scan service gives it
        val scan = ScanEntity(1, null, null, System.currentTimeMillis(), "file:///nowhere.png", 1,
            "Risk assessment: Low risk\nCongratulations! No signs of danger were found.\nConclusion: Nevus\nDiagnosis: Nevus\nAdvice: Check it now and then.",
            false, """{"class": "Nevus", "risk_level": "low"}""")
        (activity as NavigationController.Provider).provideNavigationController()
            .navigate(R.id.screen_result_preview, bundleOf("EXTRA_SCAN_ID" to scan))
        // The preview's view is read only once it is the top fragment; reading earlier could find
        // the screen that was there before.
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ResultPreviewFragment }
        val result = AppHarness.topFragment(activity)!!.requireView()

        // The diagnosis text sits inside the v_scan_result view, so it is found through that view;
        // this tap asks for the full article with combine=true.
        result.findViewById<View>(R.id.v_scan_result).findViewById<View>(R.id.tv_text).performClick()
        val full = startedActivity(activity, ArticleActivity::class.java)
        assertEquals("Nevus", full.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(page(full).contains("<div class=\"text-container\"><h1>Nevus</h1>"))
        assertTrue(StubServers.backend.requests.contains("GET /article/Nevus?combine=true"))

        // The helpful-info link asks only for the extra content with additional_content_only=true,
        // which is why this page starts with the nevus paragraph rather than an h1 title.
        result.findViewById<View>(R.id.tv_helpful_info).performClick()
        val short = startedActivity(activity, ArticleActivity::class.java)
        assertTrue(page(short).contains("<div class=\"text-container\"><p>A nevus is a common, harmless mole."))
        assertTrue(StubServers.backend.requests.contains("GET /article/Nevus?additional_content_only=true"))
    }

    /**
     * Returns the HTML the activity passed to loadDataWithBaseURL, waiting until the WebView's
     * shadow has recorded such a call, since it is not there when the activity is set up.
     */
    private fun page(activity: ArticleActivity): String {
        val web = shadowOf(activity.findViewById<WebView>(R.id.webview))
        AppHarness.idleUntil { web.lastLoadDataWithBaseURL != null }
        return web.lastLoadDataWithBaseURL.data
    }
}
