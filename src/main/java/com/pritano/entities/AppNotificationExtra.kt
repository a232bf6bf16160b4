/*
 * Holds a notification's title and planned time, converted to and from a JSON string by one lazily
 * built Gson instance; both conversions swallow any exception instead of throwing.
 */
package com.pritano.entities

import com.google.gson.Gson
import java.io.Serializable

data class AppNotificationExtra(
    val title: String,
    val plannedDate: Long
) : Serializable {

    companion object {
        private val gson by lazy { Gson() }
        fun fromExtra(extra: String): AppNotificationExtra? =
            try {
                gson.fromJson(extra, AppNotificationExtra::class.java)
            } catch (e: Exception) {
                // Malformed JSON gives null rather than an exception.
                null
            }

        fun toExtra(extra: AppNotificationExtra): String =
            try {
                gson.toJson(extra)
            } catch (e: Exception) {
                ""
            }
    }
}
