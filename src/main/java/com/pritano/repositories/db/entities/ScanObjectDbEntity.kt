package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ScanObjectDbEntity.TABLE_NAME)
data class ScanObjectDbEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Long,

    @ColumnInfo(name = CATEGORY_ID)
    val categoryId: Int,

    @ColumnInfo(name = NAME)
    val name: String
) {

    companion object {
        /**
         * ScanObjectAndLastScanDbEntity.SELECT hard-codes scan_objects and _id, so renaming these
         * breaks it.
         */
        const val TABLE_NAME = "scan_objects"
        const val ID = "_id"
        const val CATEGORY_ID = "category_id"
        const val NAME = "name"
    }

}
