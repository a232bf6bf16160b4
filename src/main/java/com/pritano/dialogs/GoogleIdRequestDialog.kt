/*
 * Asks the user to agree to terms before confirming, on top of CustomAlertDialog's layout. The
 * init block fills the base fields and builds a checkbox with a clickable terms link as the custom
 * view; onCreate then disables confirm, and toggling the box enables or disables it. The No button
 * has no listener, so it simply dismisses.
 */
package com.pritano.dialogs

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.pritano.R
import com.pritano.helpers.ExtraSpannableStringBuilder
import com.pritano.utils.UIUtils

class GoogleIdRequestDialog(
        context: Context,
        private val confirmListener: () -> Unit
) : CustomAlertDialog(context) {

    init {
        alertTitle = context.getString(R.string.google_id_dialog_title)
        alertTitleGravity = Gravity.START
        alertMessage = context.getString(R.string.google_id_dialog_text)
        alertMessageGravity = Gravity.START

        alertConfirmButtonResId = R.string.yes
        // This listener must dismiss explicitly, because the base class only dismisses on its own
        // when no listener is set.
        alertConfirmClickListener = { dialog ->
            confirmListener()
            dialog.dismiss()
        }
        alertCancelButtonResId = R.string.no

        val termsText = context.getString(R.string.google_id_terms_text)
        val checkboxText = context.getString(R.string.google_id_agree_text, termsText)
        val linkColor = UIUtils.getColor(context, R.color.blue)
        val paddingPx = UIUtils.dpToPxInt(10f)

        val spannableAgreeText = ExtraSpannableStringBuilder(checkboxText)
                .setBoldAndColor(termsText, linkColor)
                .setClickable(termsText, false, linkColor) {
                    it.cancelPendingInputEvents()
                    context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://skinapp.example/terms-of-use"))
                    )
                }
                .build()

        val cbAgree = AppCompatCheckBox(context).apply {
            text = spannableAgreeText
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            compoundDrawablePadding = 0
            buttonTintList = ColorStateList.valueOf(linkColor)
            // Set before the change listener is attached, so no callback fires here while the
            // dialog's views do not yet exist.
            isChecked = false
            
            setOnCheckedChangeListener { _, isChecked ->
                enableConfirmButton(isChecked)
            }
            
            // Needed for the clickable span in the label to receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        alertCustomView = cbAgree
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because btn_confirm exists only once the base class has set
        // the layout.
        enableConfirmButton(false)
    }

    private fun enableConfirmButton(enable: Boolean) {
        findViewById<View>(R.id.btn_confirm).isEnabled = enable
    }
}
