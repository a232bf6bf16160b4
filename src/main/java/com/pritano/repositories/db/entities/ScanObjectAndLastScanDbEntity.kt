/*
 * Room query result that pairs each scan object with its most recent scan. The object columns are
 * aliased with scan_obj_ names so they don't clash with the scans columns, which fill the embedded
 * lastScan.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded

class ScanObjectAndLastScanDbEntity {

    @ColumnInfo(name = ID)
    var id: Long = 0
    @ColumnInfo(name = CATEGORY_ID)
    var categoryId: Int = 0
    @ColumnInfo(name = NAME)
    var name: String = ""
    /**
     * When an object has no scans, the LEFT JOIN makes every scans column NULL, so Room leaves
     * this null.
     */
    @Embedded
    var lastScan: ScanDbEntity? = null

    companion object {
        const val ID = "scan_obj_id"
        const val CATEGORY_ID = "scan_obj_cat_id"
        const val NAME = "scan_obj_name"

        /**
         * The correlated subquery picks the scan id with the latest date for each object. The
         * string ends at "WHERE scan_obj_cat_id", so callers must append a condition such as "=
         * :categoryId".
         */
        const val SELECT = "SELECT " +
            "scan_objects._id as $ID, " +
            "scan_objects.${ScanObjectDbEntity.CATEGORY_ID} as $CATEGORY_ID, " +
            "scan_objects.${ScanObjectDbEntity.NAME} as $NAME, " +

            "${ScanDbEntity.TABLE_NAME}.* " +

            "FROM ${ScanObjectDbEntity.TABLE_NAME} LEFT JOIN ${ScanDbEntity.TABLE_NAME} " +

            "ON ${ScanDbEntity.TABLE_NAME}.${ScanDbEntity.ID} = ( " +
            "SELECT ${ScanDbEntity.ID} FROM ${ScanDbEntity.TABLE_NAME} " +
            "WHERE ${ScanDbEntity.OBJECT_ID} = $ID ORDER BY ${ScanDbEntity.DATE} DESC LIMIT 1) " +

            "WHERE $CATEGORY_ID"
    }
}
