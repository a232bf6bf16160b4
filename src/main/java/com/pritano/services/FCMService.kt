/*
 * Receives Firebase Cloud Messaging events: a refreshed token is stored in user preferences, and
 * an incoming message with a body is saved as a notification and then displayed. Dependencies are
 * injected in onCreate, before either callback reads the lateinit fields. The repository insert
 * runs through an io transformer, and the notification is shown only once that insert succeeds.
 */
package com.pritano.services

import com.pritano.AIDoctorApp
import com.pritano.entities.NotificationEntity
import com.pritano.helpers.NotificationHelper
import com.pritano.preferences.UserPreferences
import com.pritano.repositories.DataRepository
import com.pritano.rx.RxTransformers
import com.pritano.utils.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import javax.inject.Inject

class FCMService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FCMService"

        private const val EXTRA_TITLE = "title"

        private const val EXTRA_BODY = "body"
    }

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var notificationHelper: NotificationHelper

    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * Injection must happen here, before any callback touches the lateinit fields, or they would
     * throw on access.
     */
    override fun onCreate() {
        super.onCreate()
        (applicationContext as AIDoctorApp).appComponent.inject(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        userPreferences.setFCMToken(token)
        LogUtils.debug(TAG, "Refreshed token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Data payload keys win over the notification block; with neither present the value is an
        // empty string.
        val title = remoteMessage.data[EXTRA_TITLE] ?: remoteMessage.notification?.title
                ?: ""
        val body = remoteMessage.data[EXTRA_BODY] ?: remoteMessage.notification?.body ?: ""
        LogUtils.debug(TAG, "onMessageReceived: title=$title, body=$body")
        // While notifications are disabled, all messages are dropped, and so is any message whose
        // body is empty.
        if (userPreferences.isNotificationsEnabled() && body.isNotEmpty()) {
            val now = System.currentTimeMillis()
            val notification = NotificationEntity(
                    id = 0, type = NotificationEntity.TYPE_FCM,
                    creationDate = now, plannedDate = now, title = title, message = body)
            // On success the notification is shown as a copy carrying the id returned by the
            // insert in place of 0; errors are only logged in doOnError, and the subscribe
            // callbacks do nothing further.
            dataRepository
                    .insertNotification(notification)
                    .compose(RxTransformers.io())
                    .doOnError { error -> LogUtils.error(TAG, "insertNotification", error) }
                    .doOnSuccess { id ->
                        notificationHelper.showNotification(notificationEntity = notification.copy(id = id))
                    }
                    .subscribe({}, {})
        }
    }
}
