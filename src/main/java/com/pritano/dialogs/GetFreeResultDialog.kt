/*
 * Shows a non-cancellable popup whose title and text come from OfferPreferences and whose two
 * buttons each report a choice to the caller's listener. The listener receives the dialog and
 * BUTTON_WATCH_ADS or BUTTON_VIEW_ALL_PLANS; neither button dismisses the dialog, so the listener
 * must do so.
 */
package com.pritano.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pritano.R
import com.pritano.preferences.OfferPreferences
import com.pritano.utils.UIUtils
import javax.inject.Inject

class GetFreeResultDialog(
        context: Context,
        private val listener: (Dialog, Int) -> Unit
) : AppDialog(context) {

    @Inject lateinit var preferences: OfferPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before preferences is read below, since the lateinit field is unset until
        // injection.
        getAppComponent().inject(this)

        setContentView(R.layout.dialog_get_free_result)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With both disabled, back presses and outside touches cannot close it; only the listener
        // can.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val vContainer = findViewById<View>(R.id.v_container)
        vContainer.layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPxInt(60f)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvText = findViewById<TextView>(R.id.tv_text)

        tvTitle.text = preferences.freeResultPopupTitle
        tvText.text = preferences.freeResultPopupText

        findViewById<View>(R.id.btn_watch_ads).setOnClickListener {
            listener(this, BUTTON_WATCH_ADS)
        }

        findViewById<View>(R.id.btn_view_all_plans).setOnClickListener {
            listener(this, BUTTON_VIEW_ALL_PLANS)
        }
    }

    companion object {
        const val BUTTON_WATCH_ADS = 0
        const val BUTTON_VIEW_ALL_PLANS = 1
    }
}
