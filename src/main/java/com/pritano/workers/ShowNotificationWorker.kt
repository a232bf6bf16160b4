/*
 * Loads a stored notification by the id in the worker's input data and shows it. In the foreground
 * it appears as a dialog over the current activity; otherwise it is posted as a system
 * notification. Dependencies are injected from the application component when the worker is built.
 * The repository query runs on the io scheduler, and the display step moves to the main thread.
 */
package com.pritano.workers

import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.pritano.AIDoctorApp
import com.pritano.dialogs.NotificationEventDialog
import com.pritano.entities.NotificationEntity
import com.pritano.helpers.AppVisibilityProvider
import com.pritano.helpers.NotificationHelper
import com.pritano.repositories.DataRepository
import com.pritano.utils.LogUtils
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ShowNotificationWorker(context: Context, parameters: WorkerParameters) : RxWorker(context, parameters) {

    /**
     * WorkManager constructs the worker itself, so injection happens here; applicationContext must
     * be an AIDoctorApp.
     */
    init {
        (applicationContext as AIDoctorApp).appComponent.inject(this)
    }

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var notificationHelper: NotificationHelper

    override fun createWork(): Single<Result> {
        // A missing id reads as 0 and is looked up like any other id.
        val notificationId = inputData.getLong("EXTRA_NOTIFICATION_ID", 0)

        LogUtils.debug(TAG, "createWork, notificationId=$notificationId")

        return dataRepository.getNotification(notificationId)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val notificationEntity = it.orNull()
                    LogUtils.debug(TAG, "notificationEntity=$notificationEntity")
                    if (notificationEntity != null) {
                        showNotification(notificationEntity)
                        Result.success()
                    } else {
                        // No stored entity ends the work as a failure without showing anything.
                        Result.failure()
                    }
                }
                .doOnError {
                    // Only logs; the error still ends the Single.
                    LogUtils.error(TAG, "createWork", it)
                }
    }

    private fun showNotification(notificationEntity: NotificationEntity) {
        // Falls back to the system notification when the app is in the background or there is no
        // current activity.
        var shown = false
        if (AppVisibilityProvider.isAppOnForeground) {
            LogUtils.debug(TAG, "showNotification appOnForeground")
            val currentActivity = AppVisibilityProvider.currentActivity
            if (currentActivity != null) {
                LogUtils.debug(TAG, "showNotification have activity")
                NotificationEventDialog(currentActivity, notificationEntity.title, notificationEntity.message, notificationEntity.plannedDate).show()
                shown = true
            }
        }
        if (!shown) {
            notificationHelper.showNotification(notificationEntity)
        }
    }

    override fun getBackgroundScheduler(): Scheduler = Schedulers.io()

    companion object {
        private const val TAG = "ShowNotificationWorker"
    }
}
