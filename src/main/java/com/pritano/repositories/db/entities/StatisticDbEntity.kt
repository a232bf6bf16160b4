/*
 * Holder for a one-row statistics query over the scans table: the total scan count and the count
 * at low risk.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo

class StatisticDbEntity {

    @ColumnInfo(name = TOTAL)
    var total: Long = 0
    @ColumnInfo(name = WITHOUT_PROBLEMS)
    var withoutProblems: Long = 0

    companion object {
        const val TOTAL = "total"
        const val WITHOUT_PROBLEMS = "normal"

        private const val SELECT_NORMAL_SCANS = "SELECT COUNT(${ScanDbEntity.ID}) FROM " +
            "${ScanDbEntity.TABLE_NAME} WHERE ${ScanDbEntity.RISK_LEVEL} = ${ScanDbEntity.RISK_LEVEL_LOW}"

        /**
         * Both counts cover the whole scans table. For example, 5 scans with 3 at level 1 give
         * total 5 and normal 3, and an empty table gives 0 for both.
         */
        const val SELECT = "SELECT COUNT(${ScanDbEntity.ID}) as $TOTAL, " +
            "($SELECT_NORMAL_SCANS) as $WITHOUT_PROBLEMS FROM ${ScanDbEntity.TABLE_NAME}"
    }

}
