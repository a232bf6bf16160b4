/*
 * Room table of scan results. Each row links to a scan object through object_id and holds a
 * timestamp, a photo URI, a risk level, a description, a temporary flag and stored response text.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ScanDbEntity.TABLE_NAME)
data class ScanDbEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Long,

    @ColumnInfo(name = OBJECT_ID)
    var objectId: Long,

    @ColumnInfo(name = DATE)
    val date: Long,

    @ColumnInfo(name = PHOTO)
    val photoUri: String,

    @ColumnInfo(name = RISK_LEVEL)
    val riskLevel: Int,

    @ColumnInfo(name = DESCRIPTION)
    val description: String,

    @ColumnInfo(name = TEMPORARY)
    val temporary: Boolean,

    @ColumnInfo(name = RESPONSE)
    val response: String
) {

    companion object {
        const val TABLE_NAME = "scans"
        const val ID = "_id"
        const val OBJECT_ID = "object_id"
        /**
         * The latest-scan subquery in ScanObjectAndLastScanDbEntity orders by this column.
         */
        const val DATE = "date"
        const val PHOTO = "photo"
        const val RISK_LEVEL = "risk_level"
        const val DESCRIPTION = "description"
        const val TEMPORARY = "temporary"
        const val RESPONSE = "response"

        /**
         * Values stored in risk_level. StatisticDbEntity counts only RISK_LEVEL_LOW rows as scans
         * without problems.
         */
        const val RISK_LEVEL_LOW = 1
        const val RISK_LEVEL_MEDIUM = 2
        const val RISK_LEVEL_HIGH = 3
    }

}
