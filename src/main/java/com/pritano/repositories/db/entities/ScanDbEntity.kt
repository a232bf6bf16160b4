package com.pritano.repositories.db.entities

data class ScanDbEntity(
    var id: Long,
    var objectId: Long,
    val date: Long,
    val photoUri: String,
    val riskLevel: Int,
    val description: String,
    val temporary: Boolean,
    val response: String
) {

    companion object {
        const val TABLE_NAME = "scans"
        const val ID = "_id"
        const val OBJECT_ID = "object_id"
        const val DATE = "date"
        const val PHOTO = "photo"
        const val RISK_LEVEL = "risk_level"
        const val DESCRIPTION = "description"
        const val TEMPORARY = "temporary"
        const val RESPONSE = "response"

        /**
         * Values stored in risk_level. StatisticDbEntity counts only RISK_LEVEL_LOW scans as
         * without problems, so changing these changes that count.
         */
        const val RISK_LEVEL_LOW = 1
        const val RISK_LEVEL_MEDIUM = 2
        const val RISK_LEVEL_HIGH = 3
    }

}
