/*
 * Starts the app under Robolectric as a new install for each test and provides the waits and view
 * queries the UI tests build on. launch calls prepare first. prepare resets static state through
 * newInstall once per test application, then writes the local servers' base URLs into app_prefs
 * before MainActivity is built from the launcher intent. idleUntil mixes main-looper idling with
 * real sleeps, so background threads and the HTTP servers get time to work. topFragment and
 * visibleTexts then read what the screen shows.
 */
package com.pritano.testing

import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.pritano.activities.MainActivity
import com.pritano.di.ApplicationModule
import com.pritano.helpers.AppVisibilityProvider
import com.pritano.repositories.db.AppDatabase
import com.pritano.stubs.BackendServer
import com.pritano.stubs.PhotoScanServer
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The stand-in web services, one pair per test JVM, on 127.0.0.1. */
object StubServers {
    /**
     * Started on first access and never stopped, so every test in the JVM sees the same baseUrl.
     */
    val photoScan: PhotoScanServer by lazy { PhotoScanServer().apply { start() } }
    val backend: BackendServer by lazy { BackendServer().apply { start() } }
}

/** Starts the app as the launcher does (AIDoctorApp from the manifest, then MainActivity) and drives it. */
object AppHarness {

    /**
     * A getter, not a stored value: a cached application would still point at an earlier test's.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Points the base-URL settings at the stand-in servers; a new test is first set up as a new install. */
    fun prepare() {
        // An identity check against the application last reset. This runs newInstall once per
        // test, however often launch is called within it.
        if (installed !== context) newInstall()
        // commit writes the preferences synchronously, so the app reads the new URLs as soon as it
        // starts.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putString(ApplicationModule.SCAN_PHOTO_SERVICE_URL_KEY, StubServers.photoScan.baseUrl)
            .putString(ApplicationModule.APP_BACKEND_URL_KEY, StubServers.backend.baseUrl)
            .commit()
    }

    /**
     * The application newInstall last ran for; null before the first test.
     */
    private var installed: Context? = null

    /**
     * Each test is a new install (its own application), but one JVM runs them all: the app's database and its
     * count of visible activities live in static fields, which outlive the application Robolectric makes for
     * each test (as does FileProvider's cache of the paths it shares, which are per application). Then what Android does before the app runs and Robolectric leaves out: the manifest's content
     * providers are installed (Firebase starts from its provider; WorkManager's start-up provider is replaced
     * by the test WorkManager, which runs work at once). Unbinding a service connection doesn't report it
     * disconnected on Android (Robolectric does by default, and the billing client's reconnect on that report
     * would never end).
     */
    private fun newInstall() {
        // Set first, so any prepare later in the same test skips the reset.
        installed = context
        // Closes the database singleton and clears it. The next getInstance then opens a database
        // for this test's application.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        // The backing field of a Kotlin lazy property; reading value creates the callback if it
        // does not exist yet.
        val callback = AppVisibilityProvider::class.java.getDeclaredField("activityLifecycleCallback\$delegate")
            .apply { isAccessible = true }.get(AppVisibilityProvider) as Lazy<*>
        // Zeroes the visible-activity count that earlier tests' activities left behind.
        callback.value!!.javaClass.getDeclaredField("visibleActivityCount").apply { isAccessible = true }.setInt(callback.value, 0)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(context as Application).setUnbindServiceCallsOnServiceDisconnected(false)
        FirebaseApp.clearInstancesForTest()
        val providers = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
        // GET_PROVIDERS may give a null array, hence orEmpty. Providers are created by descending
        // initOrder, the order Android uses. The androidx.startup provider is skipped because
        // WorkManager is set up below instead.
        providers.orEmpty().filter { it.name != "androidx.startup.InitializationProvider" }.sortedByDescending { it.initOrder }
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        // SynchronousExecutor runs the work on the thread that hands it over, so there is no
        // background pool to wait for.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Launches MainActivity from the launcher intent and waits for the splash to hand over. */
    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        // Must come before the activity is built, because the app reads the URLs and the reset
        // state as it starts.
        prepare()
        // A passed intent is used as given. Otherwise the package's launcher intent is used, and
        // the !! throws if the manifest declares none.
        val launch = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // setup brings the activity to resumed, but the splash may still be up. A visible fragment
        // with a view marks the handover.
        idleUntil { topFragment(controller.get()) != null }
        return controller
    }

    /** Runs the main looper (and real time, for Rx delays and the stand-in servers) until [condition] holds. */
    fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // A wall-clock deadline that the sleeps move towards. With the default 15_000 ms and about
        // 20 ms per round, that is several hundred checks.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle runs the main-thread tasks that are already due. Rx schedulers and the servers
            // work on their own threads during the sleep and post back for the next round.
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after each idle, so idleUntil { true } is exactly one flush of the main
            // looper; the tests use it that way.
            if (condition()) return
            // An AssertionError, so a stuck wait fails the test. settle catches it on purpose to
            // wait a fixed time.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /**
     * The screen the user sees: the deepest shown fragment, not descending into a screen whose shown
     * children are several parts of it (the Home tab); null while the splash is up.
     */
    fun topFragment(activity: FragmentActivity): Fragment? {
        var fragments = activity.supportFragmentManager.fragments
        var top: Fragment? = null
        while (true) {
            // A fragment counts only when it is visible and has a view.
            val visible = fragments.filter { it.isVisible && it.view != null }
            // Stops at an empty level, or at a level below the first where more than one child
            // shows. For example, a host fragment whose child manager shows two fragments stays
            // top. At the activity level, several visible fragments still lead to the last one.
            if (visible.isEmpty() || (top != null && visible.size > 1)) return top
            // last is the most recently added of the visible fragments.
            top = visible.last()
            fragments = top.childFragmentManager.fragments
        }
    }

    /** Texts of the shown TextViews (buttons included) under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // isShown needs the view and all its ancestors to be visible, so a hidden group drops
            // its whole subtree.
            if (!view.isShown) return
            // Buttons are TextViews, so their labels are collected too; blank texts are left out.
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
