/*
 * Shows a styled alert dialog with an optional title, message, confirm button, cancel button and
 * extra view, all read from protected fields that must be set before the dialog is first shown.
 * The nested Builder collects these values, copies them into a new instance in create() and
 * applies the cancel settings; subclasses set the same fields in their own init blocks instead.
 * When Android calls onCreate, the layout is inflated and each part is shown or hidden from those
 * fields, so changing a field afterwards does not change views already built.
 */
package com.pritano.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pritano.R
import com.pritano.utils.UIUtils

/**
 * Only subclasses and the nested Builder can construct it, so every instance is configured through
 * one of those two routes.
 */
open class CustomAlertDialog protected constructor(context: Context) : Dialog(context) {

    protected var alertTitle: CharSequence? = null
    protected var alertTitleGravity: Int = Gravity.CENTER_HORIZONTAL
    protected var alertMessage: CharSequence? = null
    protected var alertMessageGravity: Int = Gravity.CENTER_HORIZONTAL
    /**
     * A value of 0 hides the matching button in initButtons; any other value is used as a string
     * resource id for its label.
     */
    protected var alertConfirmButtonResId: Int = 0
    protected var alertConfirmClickListener: ((CustomAlertDialog) -> Unit)? = null
    protected var alertCancelButtonResId: Int = 0
    protected var alertCancelClickListener: ((CustomAlertDialog) -> Unit)? = null
    protected var alertCustomView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, since every findViewById call below looks up views inside
        // it.
        setContentView(R.layout.dialog_alert)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initContainer()
        initTexts()
        initButtons()

        // Added last, into the frame reserved for it in the layout.
        alertCustomView?.let {
            findViewById<ViewGroup>(R.id.fl_custom_view).addView(it)
        }
    }

    private fun initContainer() {
        val clContainer = findViewById<ViewGroup>(R.id.cl_alert_container)
        // Width is the screen width minus 60 dp, e.g. 900 px on a 1080 px screen if 60 dp converts
        // to 180 px.
        clContainer.layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPxInt(60f)
    }

    private fun initTexts() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvMessage = findViewById<TextView>(R.id.tv_message)

        // An empty string is treated like null, so the title view is removed from the layout
        // rather than shown blank.
        if (alertTitle.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = alertTitle
            tvTitle.gravity = alertTitleGravity
        }

        if (alertMessage.isNullOrEmpty()) {
            tvMessage.visibility = View.GONE
        } else {
            tvMessage.text = alertMessage
            tvMessage.gravity = alertMessageGravity
            // Lets a message longer than its view scroll within it.
            tvMessage.movementMethod = ScrollingMovementMethod()
        }
    }

    private fun initButtons() {
        val btnConfirm = findViewById<Button>(R.id.btn_confirm)
        val btnCancel = findViewById<Button>(R.id.btn_cancel)

        if (alertConfirmButtonResId == 0) {
            btnConfirm.visibility = View.GONE
        } else {
            btnConfirm.setText(alertConfirmButtonResId)
            // Without a listener the button just dismisses the dialog
            btnConfirm.setOnClickListener {
                // invoke returns Unit, which is never null, so dismiss() runs only when no
                // listener is set; a given listener must dismiss the dialog itself.
                alertConfirmClickListener?.invoke(this) ?: dismiss()
            }
        }

        if (alertCancelButtonResId == 0) {
            btnCancel.visibility = View.GONE
        } else {
            btnCancel.setText(alertCancelButtonResId)
            btnCancel.setOnClickListener {
                alertCancelClickListener?.invoke(this) ?: dismiss()
            }
        }
    }

    /**
     * Each setter returns the builder, and create() or show() turns the collected values into a
     * CustomAlertDialog.
     */
    class Builder(
            private val context: Context
    ) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var confirmButtonResId: Int = 0
        private var confirmClickListener: ((CustomAlertDialog) -> Unit)? = null
        /**
         * Unlike the confirm button, the cancel button is shown by default with the close label;
         * pass 0 to cancelButton to hide it.
         */
        private var cancelButtonResId: Int = R.string.close
        private var cancelClickListener: ((CustomAlertDialog) -> Unit)? = null
        /**
         * Applied to both back-press cancellation and touch-outside cancellation in create().
         */
        private var cancellable = true
        private var customView: View? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun title(resId: Int): Builder {
            title = context.getString(resId)
            return this
        }

        fun title(value: String): Builder {
            title = value
            return this
        }

        fun message(resId: Int): Builder {
            message = context.getString(resId)
            return this
        }

        fun message(value: String): Builder {
            message = value
            return this
        }

        fun confirmButton(
                nameResId: Int,
                listener: ((CustomAlertDialog) -> Unit)? = null
        ): Builder {
            confirmButtonResId = nameResId
            confirmClickListener = listener
            return this
        }

        fun cancelButton(
                nameResId: Int,
                listener: ((CustomAlertDialog) -> Unit)? = null
        ): Builder {
            cancelButtonResId = nameResId
            cancelClickListener = listener
            return this
        }

        fun cancellable(value: Boolean) = apply { this.cancellable = value }

        fun customView(view: View): Builder {
            this.customView = view
            return this
        }

        /**
         * Title and message gravity are not exposed here, so builder dialogs keep the horizontally
         * centered default.
         */
        fun create(): CustomAlertDialog {
            val result = CustomAlertDialog(context)

            result.alertTitle = title
            result.alertMessage = message
            result.alertConfirmButtonResId = confirmButtonResId
            result.alertConfirmClickListener = confirmClickListener
            result.alertCancelButtonResId = cancelButtonResId
            result.alertCancelClickListener = cancelClickListener
            result.alertCustomView = customView
            result.setOnDismissListener(dismissListener)
            result.setCancelable(cancellable)
            result.setCanceledOnTouchOutside(cancellable)

            return result
        }

        /**
         * Shows the dialog at once and returns it so the caller can dismiss it later.
         */
        fun show(): CustomAlertDialog {
            val dialog = create()
            dialog.show()

            return dialog
        }
    }
}
