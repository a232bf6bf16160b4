/*
 * Shows a notification event as an alert with the name as title, an OK button that dismisses it,
 * and the description followed by a blank line and the formatted date in gray.
 */
package com.pritano.dialogs

import android.content.Context
import android.view.Gravity
import com.pritano.R
import com.pritano.helpers.ExtraSpannableStringBuilder
import com.pritano.utils.StringUtils
import com.pritano.utils.UIUtils

class NotificationEventDialog(
        context: Context,
        name: String,
        description: String,
        date: Long
) : CustomAlertDialog(context) {

    init {
        alertTitle = name
        alertTitleGravity = Gravity.START
        alertConfirmButtonResId = R.string.ok

        // If formatDate returns null, the date is left out and the message ends with the two
        // newlines.
        val formattedDateString = StringUtils.formatDate("MMM d, yyyy", date) ?: ""
        alertMessageGravity = Gravity.START
        alertMessage = ExtraSpannableStringBuilder("$description\n\n$formattedDateString")
                .setTextColor(formattedDateString, UIUtils.getColor(context, R.color.gray_text))
                .build()
    }
}
