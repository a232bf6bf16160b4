/*
 * Shared user steps for the profile tests. toDashboard brings the app past its first start to the
 * dashboard and answers the gender question, and openProfile opens the Profile tab and declines
 * sign-in consent. row and rowValue find profile rows by their visible title, scrolling the
 * RecyclerView as they go. find, shownDialog and texts look into dialogs, and pass lets real time
 * go by while the main looper runs.
 */
package com.pritano.profile

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.activities.MainActivity
import com.pritano.fragments.profile.ProfileFragment
import com.pritano.preferences.UserPreferences
import com.pritano.testing.AppHarness
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The user's steps the profile and paywall tests share. */
object Steps {

    /**
     * The dashboard at a later start: the first start (onboarding) is committed first when needed, the
     * notification permission is granted as the user would in the system prompt, and the gender the
     * dashboard asks for on a new install is answered "male".
     */
    fun toDashboard(): ActivityController<MainActivity> {
        // Granted before launch, so the app finds the permission already held.
        shadowOf(AppHarness.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val prefs = AppHarness.context.getSharedPreferences("app_prefs", 0)
        // A stored first-run key means the first start has happened; without one, a launch and
        // teardown commits it.
        if (prefs.all.keys.none { it.contains("FIRST_RUN", ignoreCase = true) }) {
            AppHarness.launch().pause().stop().destroy()
        }
        val controller = AppHarness.launch()
        // On a new install the gender question is the latest dialog; checking for the male option
        // leaves any other dialog untouched.
        val gender = ShadowDialog.getLatestDialog()
        if (gender != null && gender.isShowing && gender.findViewById<View>(R.id.iv_male) != null) {
            gender.findViewById<View>(R.id.iv_male).performClick()
            gender.findViewById<View>(R.id.btn_confirm).performClick()
        }
        // The controller stays live, and callers pause, stop and destroy it before launching
        // again.
        return controller
    }

    /** Taps the Profile tab; answers the Google sign-in consent "No" unless [keepConsent]. */
    fun openProfile(activity: MainActivity, keepConsent: Boolean = false): ProfileFragment {
        activity.findViewById<View>(R.id.iv_profile).performClick()
        AppHarness.idleUntil { AppHarness.topFragment(activity) is ProfileFragment }
        val consent = shownDialog()
        // Only the consent dialog, recognised by its title, is declined.
        if (!keepConsent && consent != null && texts(consent).contains(AppHarness.context.getString(R.string.google_id_dialog_title))) {
            consent.findViewById<View>(R.id.btn_cancel).performClick()
        }
        return AppHarness.topFragment(activity) as ProfileFragment
    }

    /** The profile row showing [title], scrolled into view as the user scrolls to it; null if there is none. */
    fun row(profile: ProfileFragment, title: String): View? {
        val rv = profile.requireView().findViewById<RecyclerView>(R.id.rv_profile)
        // The RecyclerView lays out only the rows near its scroll position, so each position is
        // scrolled to and laid out before its children are searched.
        for (position in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(position)
            AppHarness.idleUntil { !rv.isLayoutRequested }
            for (i in 0 until rv.childCount) {
                val child = rv.getChildAt(i)
                // The first shown child with the title wins; if no position has it, the method
                // returns null.
                if (child.isShown && AppHarness.visibleTexts(child).contains(title)) return child
            }
        }
        return null
    }

    /** The text beside [title] in its profile row. */
    fun rowValue(profile: ProfileFragment, title: String): String? =
        row(profile, title)?.findViewById<TextView>(R.id.tv_value)?.takeIf { it.isShown }?.text?.toString()

    /** The dialog on screen, if any. */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun texts(dialog: Dialog): List<String> = AppHarness.visibleTexts(dialog.window!!.decorView)

    /** The first shown view under [root] of type [T]. */
    inline fun <reified T : View> find(root: View): T? = find(root, T::class.java)

    fun <T : View> find(root: View, type: Class<T>): T? {
        // Searches depth-first in child order. isShown also requires every ancestor to be visible,
        // so a hidden subtree yields nothing.
        if (type.isInstance(root) && root.isShown) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Lets [ms] of real time pass while the main looper runs. */
    fun pass(ms: Long) {
        // Uses wall-clock time rather than the looper's clock; idleUntil keeps running queued work
        // until the time has passed.
        val end = System.currentTimeMillis() + ms
        AppHarness.idleUntil { System.currentTimeMillis() >= end }
    }

    fun userPreferences(profile: ProfileFragment): UserPreferences = profile.userPreferences
}
