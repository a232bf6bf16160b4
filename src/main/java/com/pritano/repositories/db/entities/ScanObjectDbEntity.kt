package com.pritano.repositories.db.entities

data class ScanObjectDbEntity(
    var id: Long,
    val categoryId: Int,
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
