/*
 * Maps the app's runtime permissions to Android manifest permission strings.
 */
package com.pritano.entities

import android.Manifest

enum class Permission(val manifestValue: String) {
    CAMERA(Manifest.permission.CAMERA),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES),
    /**
     * Given as a literal string rather than a Manifest constant.
     */
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS"),
}
