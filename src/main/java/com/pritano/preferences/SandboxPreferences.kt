/*
 * Keeps three locally stored sandbox toggles in the app preferences and reads a debug-mode switch
 * from the remote config. Each property reads or writes its preference key on every access and
 * holds no cached state.
 */
package com.pritano.preferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SandboxPreferences @Inject constructor(
    private val preferences: AppPreferences,
    private val remoteConfig: RemoteConfig
) {
    companion object {
        private const val PURCHASES_SANDBOX_KEY = "PURCHASES_SANDBOX"
        private const val SCAN_PHOTO_SANDBOX_KEY = "SCAN_PHOTO_SANDBOX"
        private const val NOTIFICATION_DATE_SANDBOX_KEY = "NOTIFICATION_DATE_SANDBOX"

        private const val DEBUG_MODE_KEY = "debug_mode"
    }

    var isEnabledPurchasesSandbox: Boolean
        get() = preferences.getBoolean(PURCHASES_SANDBOX_KEY)
        set(value) = preferences.putBoolean(PURCHASES_SANDBOX_KEY, value)

    var isEnabledScanPhotoSandbox: Boolean
        get() = preferences.getBoolean(SCAN_PHOTO_SANDBOX_KEY)
        set(value) = preferences.putBoolean(SCAN_PHOTO_SANDBOX_KEY, value)

    var isEnabledNotificationDateSandbox: Boolean
        get() = preferences.getBoolean(NOTIFICATION_DATE_SANDBOX_KEY)
        set(value) = preferences.putBoolean(NOTIFICATION_DATE_SANDBOX_KEY, value)

    /**
     * Only the value 1 enables debug mode, so 0, 2 or any other number leaves it off.
     */
    fun isEnabledDebugMode() = remoteConfig.getInt(DEBUG_MODE_KEY) == 1
}
