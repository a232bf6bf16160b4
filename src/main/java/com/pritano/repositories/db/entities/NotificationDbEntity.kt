/*
 * Room entity holding one notification per row: a generated id, a type code, a date stored as a
 * Long, a message and an extra string. The companion keeps the column names and the two type
 * codes, TYPE_APP and TYPE_FCM.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = NotificationDbEntity.TABLE_NAME)
data class NotificationDbEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Long,

    @ColumnInfo(name = TYPE)
    val type: Int,

    @ColumnInfo(name = DATE)
    val date: Long,

    @ColumnInfo(name = MESSAGE)
    val message: String,

    @ColumnInfo(name = EXTRA)
    val extra: String
) {
    companion object {
        const val TABLE_NAME = "notifications"
        const val ID = "_id"
        const val TYPE = "type"
        const val DATE = "date"
        const val MESSAGE = "message"
        const val EXTRA = "extra"

        const val TYPE_APP = 1
        const val TYPE_FCM = 2
    }
}
