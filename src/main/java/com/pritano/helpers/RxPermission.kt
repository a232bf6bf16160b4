/*
 * Checks and requests runtime permissions, wrapping the callback-based Permissions library in
 * RxJava Singles. isGranted is an immediate check with no prompt. check asks the user and emits a
 * PermissionResult whose flag tells whether the permissions were granted.
 */
package com.pritano.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import com.pritano.entities.Permission
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import io.reactivex.Single

class RxPermission(val context: Context) {
    data class PermissionResult(val granted: Boolean)

    /**
     * Below API 23 permissions are granted at install time, so this reports true there.
     */
    fun isGranted(permission: Permission) =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            ActivityCompat.checkSelfPermission(
                context,
                permission.manifestValue
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Single-permission form that forwards to the array overload.
     */
    fun check(permission: Permission, @StringRes rationaleResId: Int): Single<PermissionResult> =
        check(arrayOf(permission), rationaleResId)

    private fun check(
        permissions: Array<Permission>,
        @StringRes rationaleResId: Int
    ): Single<PermissionResult> {
        // The request starts anew on each subscription. A denial is emitted as a success carrying
        // false, not as an error, and nothing is emitted once the subscriber has disposed.
        return Single.create { emitter ->
            Permissions.check(
                context,
                permissions.map { it.manifestValue }.toTypedArray(),
                rationaleResId,
                null,
                object : PermissionHandler() {
                    override fun onGranted() {
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(
                                PermissionResult(
                                    true
                                )
                            )
                        }
                    }

                    override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
                        // The library's default denial handling runs before the result is emitted.
                        super.onDenied(context, deniedPermissions)
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(
                                PermissionResult(
                                    false
                                )
                            )
                        }
                    }
                }
            )
        }
    }
}
