// Stand-in for nabinbhandari Android-Permissions (not served by this registry): told the outcome of
// Permissions.check.
package com.nabinbhandari.android.permissions

import android.content.Context

abstract class PermissionHandler {
    /** All the permissions are granted. */
    abstract fun onGranted()

    /** Some are denied: [deniedPermissions]. Does nothing unless overridden. */
    open fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {}
}
