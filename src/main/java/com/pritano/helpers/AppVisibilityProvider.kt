/*
 * Reports whether any of the app's activities is visible by counting start and stop lifecycle
 * callbacks, once init has registered the single lazily created callback object with the
 * Application. The foreground and background flags and currentActivity all read state held in that
 * one callback object. Before init the count stays 0, so the app reads as being in the background
 * and currentActivity is null.
 */
package com.pritano.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.pritano.utils.LogUtils

import java.lang.ref.WeakReference

object AppVisibilityProvider {

    private const val TAG = "AppVisibilityProvider"

    private val activityLifecycleCallback: ActivityLifecycleCallback by lazy { ActivityLifecycleCallback() }

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallback)
    }

    val isAppOnBackground: Boolean get() = activityLifecycleCallback.visibleActivityCount == 0

    val isAppOnForeground: Boolean get() = activityLifecycleCallback.visibleActivityCount > 0

    /**
     * Gives the most recently started activity, or null if it has been collected or is finishing;
     * stopping does not clear it, so it may be a stopped activity.
     */
    val currentActivity: Activity? get() = activityLifecycleCallback.currentVisibleActivity?.get()?.takeIf { !it.isFinishing }

    internal class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

        var currentVisibleActivity: WeakReference<Activity>? = null
            private set

        var visibleActivityCount: Int = 0
            private set

        override fun onActivityStarted(activity: Activity) {
            // Counting starts and stops rather than resumes keeps the count above 0 during a
            // switch between activities, because the new activity starts before the old one stops.
            visibleActivityCount++
            currentVisibleActivity = WeakReference(activity)
            LogUtils.debug(TAG, "onActivityStarted, count=$visibleActivityCount")
        }

        override fun onActivityStopped(activity: Activity) {
            visibleActivityCount--
            LogUtils.debug(TAG, "onActivityStopped, count=$visibleActivityCount")
        }

        override fun onActivityPaused(activity: Activity) { /* do nothing */ }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) { /* do nothing */ }

        override fun onActivityResumed(activity: Activity) { /* do nothing */ }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) { /* do nothing */ }

        override fun onActivityDestroyed(activity: Activity) { /* do nothing */ }
    }
}
