// Stand-in for nabinbhandari Android-Permissions (not served by this registry): checks through the
// platform and asks for the missing permissions through the activity's result registry.
package com.nabinbhandari.android.permissions

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

object Permissions {
    /** Options of the request; none are used here. */
    class Options

    private val requests = AtomicInteger()

    /**
     * Calls onGranted when all [permissions] are granted; otherwise asks for the missing ones (after
     * the rationale [rationaleId], where the platform says one is due) and calls onGranted or onDenied
     * with the answer. A context without an activity cannot ask: the missing ones are denied.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun check(
        context: Context,
        permissions: Array<String>,
        @StringRes rationaleId: Int,
        options: Options?,
        handler: PermissionHandler
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            handler.onGranted()
            return
        }
        val activity = context.componentActivity()
        // Without an activity the missing permissions are denied here, unlike the library, which
        // starts its own activity to ask, so any context works.
        if (activity == null) {
            handler.onDenied(context, ArrayList(missing))
            return
        }
        // Callers may check from any thread; the rationale and the ask belong to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread { check(context, permissions, rationaleId, options, handler) }
            return
        }
        val ask = {
            request(activity, missing) { denied ->
                if (denied.isEmpty()) handler.onGranted() else handler.onDenied(context, denied)
            }
        }
        if (rationaleId != 0 && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                .setMessage(rationaleId)
                .setPositiveButton(android.R.string.ok) { _, _ -> ask() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> handler.onDenied(context, ArrayList(missing)) }
                .setCancelable(false)
                .show()
        } else {
            ask()
        }
    }

    // Asks the user through the platform; the answer is the list of permissions still denied.
    private fun request(activity: ComponentActivity, permissions: List<String>, answer: (ArrayList<String>) -> Unit) {
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "com.nabinbhandari.android.permissions#" + requests.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher.unregister()
            // Denied permissions go straight to onDenied here, unlike the library, which can also
            // send the user to the app's settings for permissions blocked with "don't ask again".
            answer(ArrayList(permissions.filter { results[it] != true }))
        }
        launcher.launch(permissions.toTypedArray())
    }

    private fun Context.componentActivity(): ComponentActivity? {
        var context: Context? = this
        while (context is ContextWrapper) {
            if (context is ComponentActivity) return context
            context = context.baseContext
        }
        return null
    }
}
