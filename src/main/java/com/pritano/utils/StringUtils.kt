/*
 * Converts an ISO 8601 period string into an approximate number of days, and formats
 * epoch-millisecond timestamps with a pattern the caller supplies.
 */
package com.pritano.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object StringUtils {

    private const val ISO_8601_REGEX =
        "^P((\\d+)Y)?((\\d+)M)?((\\d+)W)?((\\d+)D)?"

    /**
     * Parses ISO 8601 Duration. For example P1M will return number of days in one month
     */
    fun parseBillingPeriod(text: String): Int {
        // Only the year, month, week and day parts are read, counting a year as 365 days and a
        // month as 31. Because the pattern is anchored with ^, the loop finds at most one match.
        // So P1Y2W gives 365 + 14 = 379, and text that does not start with P gives 0.
        val pattern: Pattern = Pattern.compile(ISO_8601_REGEX)
        val m = pattern.matcher(text)
        var result = 0
        while (m.find()) {
            if (m.group(1) != null) {
                m.group(2)?.let { result += Integer.parseInt(it) * 365 }
            }
            if (m.group(3) != null) {
                m.group(4)?.let { result += Integer.parseInt(it) * 31 }
            }
            if (m.group(5) != null) {
                m.group(6)?.let { result += Integer.parseInt(it) * 7 }
            }
            if (m.group(7) != null) {
                m.group(8)?.let { result += Integer.parseInt(it) }
            }
        }
        return result
    }

    fun formatDate(format: String, date: Long): String? {
        // Returns null when SimpleDateFormat rejects the pattern. The default locale and time zone
        // apply.
        return try {
            val sdf = SimpleDateFormat(format)
            sdf.format(Date(date))
        } catch (e: Exception) {
            null
        }
    }
}
