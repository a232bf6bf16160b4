/*
 * Stateless UI helpers for Android views. Most overloads without a Context delegate to the
 * Context-taking version using AIDoctorApp.appContext, so they depend on that context being set.
 * They cover full-screen flags, dp-to-pixel conversion, bulk visibility and enabled toggling,
 * colour and screen-size lookups, dropdown adapters, a no-network dialog and hiding the keyboard.
 */
package com.pritano.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pritano.AIDoctorApp
import com.pritano.R
import com.pritano.dialogs.CustomAlertDialog

object UIUtils {

    /**
     * Hides the status and navigation bars while the layout stays sized as if they were shown;
     * sticky immersive brings them back only temporarily after a swipe.
     */
    private const val FLAGS_FULLSCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LOW_PROFILE

    fun enableFullScreenMode(activity: Activity?, enabled: Boolean) {
        if (activity?.window?.decorView != null) {
            // Passing false writes 0, which clears every system UI flag on the decor view, not
            // only the ones set here.
            activity.window.decorView.systemUiVisibility = if (enabled) FLAGS_FULLSCREEN else 0
        }
    }

    /**
     * Scales by the display density, so 16dp at density 2.0 gives 32px.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    fun dpToPx(dp: Float): Float {
        return dpToPx(AIDoctorApp.appContext, dp)
    }

    /**
     * toInt truncates, so 10.5px becomes 10.
     */
    private fun dpToPxInt(context: Context, dp: Float): Int {
        return dpToPx(context, dp).toInt()
    }

    fun dpToPxInt(dp: Float): Int {
        return dpToPxInt(AIDoctorApp.appContext, dp)
    }

    fun visibility(visibility: Int, vararg views: View?) {
        views.forEach { it?.visibility = visibility }
    }

    /**
     * false maps to GONE, not INVISIBLE, so hidden views also give up their layout space.
     */
    fun visibility(visible: Boolean, vararg views: View?) {
        visibility(if (visible) View.VISIBLE else View.GONE, *views)
    }

    fun enabled(enabled: Boolean, vararg views: View?) {
        views.forEach { it?.isEnabled = enabled }
    }

    /**
     * Disabled views are drawn at half opacity so they look inactive; enabling them restores full
     * opacity.
     */
    fun enabledWithAlpha(enabled: Boolean, vararg views: View?) {
        views.forEach {
            it?.isEnabled = enabled
            it?.alpha = if (enabled) 1f else 0.5f
        }
    }

    fun getColor(context: Context, @ColorRes colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    fun getColor(@ColorRes colorResId: Int): Int {
        return getColor(AIDoctorApp.appContext, colorResId)
    }

    /**
     * Read from the application context's display metrics, so the value reflects the display
     * rather than any particular window.
     */
    fun getScreenWidth(): Int {
        return AIDoctorApp.appContext.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return AIDoctorApp.appContext.resources.displayMetrics.heightPixels
    }

    fun getScreenWidth(fraction: Float): Int {
        // Fraction of the screen width: fraction = 0.8 on 1080px gives 864.
        return (getScreenWidth() * fraction).toInt()
    }

    fun setDropDownList(
        context: Context,
        textView: AutoCompleteTextView?,
        @ArrayRes arrayResId: Int
    ) {
        val stringArray: Array<String> = context.resources.getStringArray(arrayResId)
        setDropDownList(context, textView, stringArray)
    }

    fun setDropDownList(
        context: Context,
        textView: AutoCompleteTextView?,
        items: Array<String>
    ) {
        textView?.setAdapter(
            ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                items
            )
        )
        // Tapping the field opens the full list even before anything is typed, since an
        // AutoCompleteTextView otherwise shows suggestions only while filtering typed text.
        textView?.setOnClickListener { v: View -> (v as AutoCompleteTextView).showDropDown() }
    }

    /**
     * Builds the dialog, shows it right away, and returns it so the caller can dismiss it.
     */
    fun showNoNetworkAlert(context: Context): CustomAlertDialog {
        return CustomAlertDialog.Builder(context)
            .title(R.string.no_connection_title)
            .message(R.string.no_connection_message)
            .cancelButton(R.string.ok)
            .show()
    }

    fun hideKeyboard(view: View) {
        // The flags value 0 requests no special hide behaviour; nothing happens if the service is
        // unavailable.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
