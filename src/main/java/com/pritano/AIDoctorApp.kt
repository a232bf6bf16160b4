/*
 * Sets up process-wide state when the app starts: a static application context that other code
 * reads, the dependency component held on this instance, app visibility tracking, and a global
 * handler for Rx errors.
 */
package com.pritano

import android.app.Application
import android.content.Context
import com.pritano.di.ApplicationComponent
import com.pritano.di.ApplicationModule
import com.pritano.di.DaggerApplicationComponent
import com.pritano.helpers.AppVisibilityProvider
import com.pritano.utils.LogUtils
import io.reactivex.plugins.RxJavaPlugins

class AIDoctorApp : Application() {

    companion object {
        private const val TAG = "AIDoctorApp"

        lateinit var appContext: Context
    }

    lateinit var appComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so LogUtils can write its log files during every later step of startup.
        appContext = applicationContext
        appComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
        AppVisibilityProvider.init(this)
        // Errors that no subscriber can take (undeliverable ones) reach RxJavaPlugins; they are
        // logged here instead of crashing the app.
        RxJavaPlugins.setErrorHandler { e -> LogUtils.error(TAG, "Undeliverable Rx error", e) }
    }
}
