/*
 * Holds a notification's timestamps and text, with TYPE_APP and TYPE_FCM defined as its type
 * codes.
 */
package com.pritano.entities

data class NotificationEntity(
    val id: Long,
    val type: Int,
    val creationDate: Long,
    val plannedDate: Long,
    val title: String,
    val message: String
) {
    companion object {
        const val TYPE_APP = 1
        const val TYPE_FCM = 2
    }
}
