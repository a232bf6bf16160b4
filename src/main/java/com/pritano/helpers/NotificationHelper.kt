/*
 * Builds and posts app notifications, and schedules or cancels their delayed display.
 * showNotification turns a NotificationEntity into a notification whose tap opens MainActivity. It
 * creates the channel on first use and posts only when the notification permission is granted.
 * scheduleNotification queues a ShowNotificationWorker as unique work named by a tag made from the
 * notification id. cancelNotification removes both that queued work and any posted notification.
 * The Long id, narrowed to Int, is the key shared by the PendingIntent and the posted
 * notification, while the work tag embeds the full id; e.g. id 5 gives request code 5, notify id 5
 * and tag "NOTIFICATION_5".
 */
package com.pritano.helpers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.entities.NotificationEntity
import com.pritano.entities.Permission
import com.pritano.utils.LogUtils
import com.pritano.utils.StringUtils
import com.pritano.workers.ShowNotificationWorker
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationHelper @Inject constructor(
    private val appContext: Context,
) {
    companion object {
        private const val TAG = "NotificationHelper"
    }

    /**
     * Lazy, so the permission helper is only built the first time a notification is shown.
     */
    private val permission by lazy { RxPermission(appContext) }

    // Mutability flags only exist from API 23 on
    private fun getPendingIntentFlags(flags: Int, immutable: Boolean) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (immutable) {
                flags or PendingIntent.FLAG_IMMUTABLE
            } else {
                flags or PendingIntent.FLAG_MUTABLE
            }
        } else {
            flags
        }

    fun showNotification(notificationEntity: NotificationEntity) {
        LogUtils.debug(TAG, "showNotification entity=${notificationEntity}")
        // Only app-type entities pass their id to MainActivity; other types open it without the
        // extra.
        val notificationIntent = Intent(appContext, MainActivity::class.java).apply {
            if (notificationEntity.type == NotificationEntity.TYPE_APP) {
                putExtra("EXTRA_NOTIFICATION_ID", notificationEntity.id)
            }

            // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP removes
            // activities above an existing MainActivity in its task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        }
        // Immutable and one-shot, so the intent cannot be altered and is sent at most once. The
        // id as request code keeps each notification's intent (and its extras) apart.
        val pendingIntent = PendingIntent.getActivity(
            appContext, notificationEntity.id.toInt(), notificationIntent,
            getPendingIntentFlags(PendingIntent.FLAG_ONE_SHOT, true)
        )
        val notificationManagerCompat = NotificationManagerCompat.from(appContext)
        val channelId = appContext.getString(R.string.default_notification_channel_id)
        // Channels exist only from Android O on. A channel with this id is reused if present;
        // otherwise one is created with high importance, vibration, and the id as its visible
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManagerCompat.getNotificationChannel(channelId)
                ?: NotificationChannelCompat.Builder(
                    channelId,
                    NotificationManagerCompat.IMPORTANCE_HIGH
                )
                    .setName(channelId)
                    .setVibrationEnabled(true)
                    .build().also {
                notificationManagerCompat.createNotificationChannel(it)
            }
        }
        // The priority set here only governs devices below O; from O on, the channel's importance
        // applies instead.
        val notificationBuilder = NotificationCompat.Builder(appContext, channelId)
            .setSmallIcon(R.drawable.ic_app_logo)
            .setContentTitle(notificationEntity.title)
            .setContentText(notificationEntity.message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationEntity.message))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)

        // Without the permission the notification is dropped and only logged; a failing notify is
        // caught and logged rather than propagated to the caller.
        if (permission.isGranted(Permission.POST_NOTIFICATIONS)) {
            runCatching {
                LogUtils.debug(TAG, "notify id=${notificationEntity.id}")
                notificationManagerCompat.notify(
                    notificationEntity.id.toInt(),
                    notificationBuilder.build()
                )
            }.onFailure {
                LogUtils.error(TAG, "notify", it)
            }
        } else {
            LogUtils.debug(TAG, "skip show notification, because permission isn't granted")
        }
    }

    private fun generateWorkTag(notificationId: Long) =
        "NOTIFICATION_$notificationId"

    fun scheduleNotification(notificationId: Long, date: Long) {
        val tag = generateWorkTag(notificationId)
        // The extra second makes the worker run just after the planned moment; e.g. a date 10 s
        // ahead gives a delay of 11000 ms.
        val delayTime = date - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(1)
        val plannedDate = StringUtils.formatDate("y-M-d HH:mm:ss", date)
        LogUtils.debug(
            TAG,
            "scheduleNotification id=$notificationId, plannedDate=$plannedDate, delayTime=$delayTime"
        )
        val workRequest = OneTimeWorkRequest.Builder(ShowNotificationWorker::class.java)
            .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
            .setInputData(
                Data.Builder()
                    .put("EXTRA_NOTIFICATION_ID", notificationId)
                    .build()
            )
            .build()
        // REPLACE means scheduling the same id again discards the earlier pending request, so only
        // the latest date is kept.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, workRequest)
    }

    fun cancelNotification(notificationId: Long) {
        val tag = generateWorkTag(notificationId)
        WorkManager.getInstance(appContext).cancelUniqueWork(tag)
        // Uses the same narrowed id as notify, so a notification already posted for this id is
        // removed too.
        NotificationManagerCompat.from(appContext).cancel(notificationId.toInt())
    }
}
