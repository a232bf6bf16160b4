/*
 * Common base for the app's activities: it exposes the application's dependency component, owns
 * one CompositeDisposable that subscriptions add themselves to and that is disposed in onDestroy,
 * and implements the progress indicator that the Rx progress transformer drives.
 */
package com.pritano.activities

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pritano.AIDoctorApp
import com.pritano.di.ApplicationComponent
import com.pritano.interfaces.ProgressProvider
import io.reactivex.disposables.CompositeDisposable

open class BaseActivity : AppCompatActivity(), ProgressProvider {

    /**
     * A getter on the application, so subclasses can inject before super.onCreate.
     */
    protected val applicationComponent: ApplicationComponent
        get() = (application as AIDoctorApp).appComponent

    /**
     * Lazy, so an activity that never subscribes never creates it; once onDestroy disposes it, any
     * later add is disposed at once.
     */
    val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private var progressView: View? = null

    override fun onDestroy() {
        // Disposed before super.onDestroy, so pending results can no longer reach the views of a
        // finishing activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * The indicator is a ProgressBar overlay added over the content on first use.
     */
    override fun toggleProgress(show: Boolean) {
        val view = progressView ?: FrameLayout(this).apply {
            isClickable = true // Prevent touch passthrough while the progress is shown
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            this@BaseActivity.findViewById<ViewGroup>(android.R.id.content).addView(this,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }.also { progressView = it }
        view.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            view.bringToFront()
        }
    }
}
