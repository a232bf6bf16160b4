/*
 * Collects a notification name, description and future date in a non-cancelable dialog and hands
 * them to completeListener as a Notification. The two text watchers and the date picker callback
 * each update their own field and then call syncChanges. syncChanges enables the set-up button
 * once all three values are filled. Dates go through convertToTimestamp when picked and
 * parseTimestamp when the picker reopens, so the picker shows the last accepted day. The dialog
 * never dismisses itself after set-up; the listener receives the Dialog so it can do that.
 */
package com.pritano.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.pritano.R
import com.pritano.utils.StringUtils
import com.pritano.utils.UIUtils
import java.util.Calendar
import java.util.Date

class SetUpNotificationDialog(
        context: Context,
        private val completeListener: (Dialog, Notification) -> Unit
) : Dialog(context) {

    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_close) }
    private val etName by lazy { findViewById<EditText>(R.id.et_notification_name) }
    private val etDesc by lazy { findViewById<EditText>(R.id.et_notification_desc) }
    private val etDate by lazy { findViewById<EditText>(R.id.et_notification_date) }
    private val btnSetUp by lazy { findViewById<Button>(R.id.btn_set_up) }
    private var name = ""
    private var description = ""
    /**
     * Zero means no date has been chosen yet, and both syncChanges and parseTimestamp treat it
     * that way.
     */
    private var date = 0L
    private val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        onDateSelected(year, month, dayOfMonth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_up_notification)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Sizes the container from the screen width, so it must run after setContentView has
        // inflated v_container.
        findViewById<View>(R.id.v_container).layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPxInt(60f)
        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                name = etName.text.toString()
                syncChanges()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etDesc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                description = etDesc.text.toString()
                syncChanges()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Pressing Done on the description moves straight on to the date picker; returning false
        // still lets the default editor action run.
        etDesc.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
                etDate.performClick()
            }
            return@setOnEditorActionListener false
        }
        etDate.setOnClickListener {
            UIUtils.hideKeyboard(etDate)
            // With no date chosen yet this gives today, so the picker opens on the current day.
            val (year, month, dayOfMonth) = parseTimestamp(date)
            DatePickerDialog(context, R.style.DatePickerTheme, onDateSetListener, year, month, dayOfMonth)
                    .show()
        }
        ivClose.setOnClickListener { dismiss() }
        btnSetUp.setOnClickListener {
            UIUtils.hideKeyboard(btnSetUp)
            // Sends the current field values; closing the dialog is left to the listener.
            completeListener(this, Notification(name, description, date))
        }
    }

    /**
     * Rejects any day whose midnight has already passed, and that includes today. Choosing today
     * at 15:00 gives today at 00:00, which is before now, so the alert shows and date keeps its
     * previous value.
     */
    private fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        val startOfDayDate = convertToTimestamp(year, month, dayOfMonth, true)
        if (Date(startOfDayDate).before(Date())) {
            CustomAlertDialog.Builder(context)
                    .title(R.string.app_name)
                    .message(R.string.select_date_error)
                    .show()
            return
        }
        // The stored timestamp keeps the current time of day, because the three-argument set
        // leaves hour, minute and second untouched; only the displayed text uses the midnight
        // value.
        date = convertToTimestamp(year, month, dayOfMonth)
        etDate.setText(StringUtils.formatDate("MMM d, yyyy", startOfDayDate))
        syncChanges()
    }

    private fun syncChanges() {
        btnSetUp.isEnabled = name.isNotEmpty() && description.isNotEmpty() && date > 0L
    }

    /**
     * Starts from Calendar.getInstance, so any field not set here keeps the current value; month
     * is zero-based as the picker reports it, with 0 meaning January.
     */
    private fun convertToTimestamp(year: Int, month: Int, dayOfMonth: Int, clearTime: Boolean = false): Long {
        val calendar = Calendar.getInstance()
        if (clearTime) {
            calendar.set(year, month, dayOfMonth, 0, 0, 0)
        } else {
            calendar.set(year, month, dayOfMonth)
        }
        return calendar.timeInMillis
    }

    /**
     * Returns year, zero-based month and day for the picker; for zero or negative input it keeps
     * the current date.
     */
    private fun parseTimestamp(date: Long): Triple<Int, Int, Int> {
        val calendar = Calendar.getInstance()
        if (date > 0L) {
            calendar.timeInMillis = date
        }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        return Triple(year, month, dayOfMonth)
    }

    data class Notification(val name: String, val description: String, val date: Long)
}
