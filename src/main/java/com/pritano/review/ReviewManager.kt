/*
 * Shows a one-time enjoy-the-app prompt before running a caller's action. If the rated flag is
 * already set, the action runs at once. Otherwise either answer sets the flag and logs analytics.
 * A yes runs the action and requests an in-app Play review 1.5 seconds later, opening the store
 * page if that request fails. A no shows an apology dialog whose OK runs the action. onDestroy
 * cancels pending work and dismisses the current dialog.
 */
package com.pritano.review

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.preferences.UserPreferences
import com.pritano.rx.addTo
import com.pritano.utils.Analytics
import com.pritano.utils.LogUtils
import com.google.android.play.core.review.ReviewManagerFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReviewManager @Inject constructor(
    private val appContext: Context,
    private val userPreferences: UserPreferences,
    private val analytics: Analytics
) : DefaultLifecycleObserver {

    /**
     * Holds the dialog currently on screen, so a new prompt or onDestroy can dismiss it.
     */
    private var dialog: Dialog? = null

    /**
     * Built lazily, so the Play review client exists only once a yes answer reaches the review
     * step.
     */
    private val reviewManager: com.google.android.play.core.review.ReviewManager by lazy {
        ReviewManagerFactory.create(appContext)
    }

    /**
     * Tracks the delayed review launch so onDestroy can cancel it before it touches a destroyed
     * activity.
     */
    private val compositeDisposable = CompositeDisposable()

    fun launchFlow(activity: FragmentActivity, action: () -> Unit) {
        if (userPreferences.isAppRated()) {
            action.invoke()
            return
        }
        // Observing the activity's lifecycle lets onDestroy run cleanup for this prompt.
        activity.lifecycle.addObserver(this)

        // Closes any dialog left from an earlier call before the reference is overwritten.
        dialog?.dismiss()
        dialog = CustomAlertDialog.Builder(activity)
            .message(R.string.enjoy_app_text)
            .cancelButton(R.string.no) {
                it.dismiss()
                onEnjoyResult(activity, action, false)
            }
            .confirmButton(R.string.yes) {
                it.dismiss()
                onEnjoyResult(activity, action, true)
            }
            .cancellable(false)
            .show()
    }

    private fun onEnjoyResult(
        activity: FragmentActivity,
        action: () -> Unit,
        yes: Boolean
    ) {
        LogUtils.debug(TAG, "onEnjoyResult = $yes")
        // Set for both answers, so the prompt appears at most once and later calls run the action
        // directly.
        userPreferences.setAppRated(true)
        analytics.logEnjoyAppEvent(yes)
        if (yes) {
            action.invoke()
            // The review starts 1500 ms after the action, on the main thread, unless onDestroy
            // clears it first.
            AndroidSchedulers.mainThread()
                .scheduleDirect(
                    { launchGoogleReviewManager(activity) },
                    1500,
                    TimeUnit.MILLISECONDS
                ).addTo(compositeDisposable)
        } else {
            // The apology dialog's only button still runs the action, so a no answer never blocks
            // it.
            dialog = CustomAlertDialog.Builder(activity)
                .message(R.string.enjoy_sorry_text)
                .cancelButton(R.string.ok) {
                    it.dismiss()
                    action.invoke()
                }
                .cancellable(false)
                .show()
        }
    }

    private fun launchGoogleReviewManager(activity: FragmentActivity) {
        // requestReviewFlow must succeed to yield the ReviewInfo that launchReviewFlow needs; only
        // a failed request falls back to the store, and a failed launch is just logged.
        reviewManager.requestReviewFlow().addOnCompleteListener { requestTask ->
            if (requestTask.isSuccessful) {
                LogUtils.debug(TAG, "requestReviewFlow ok")
                val reviewInfo = requestTask.result
                reviewManager
                    .launchReviewFlow(activity, reviewInfo)
                    .addOnCompleteListener { completeTask ->
                        if (completeTask.isSuccessful) {
                            LogUtils.debug(TAG, "launchReviewFlow ok")
                        } else {
                            LogUtils.error(TAG, "launchReviewFlow", completeTask.exception)
                        }
                    }
            } else {
                LogUtils.error(TAG, "requestReviewFlow", requestTask.exception)
                openGooglePlayMarket()
            }
        }
    }

    private fun openGooglePlayMarket() {
        val packageName = appContext.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // NEW_TASK is needed because startActivity is called on the application context rather
        // than an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            appContext.startActivity(intent)
        } catch (ignore: ActivityNotFoundException) {
            // Used when no app handles market links; if this also fails, nothing is shown.
            val playStoreUri = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            val excIntent = Intent(Intent.ACTION_VIEW, playStoreUri)
            excIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
            try {
                appContext.startActivity(excIntent)
            } catch (ignore: Exception) {
                //NO-OP
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Unregisters so this singleton stops observing the finished activity.
        owner.lifecycle.removeObserver(this)
        // clear, not dispose: the singleton keeps scheduling into it for later activities.
        compositeDisposable.clear()
        dialog?.dismiss()
    }

    companion object {
        private const val TAG = "ReviewManager"
    }
}
