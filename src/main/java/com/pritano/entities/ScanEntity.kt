/*
 * Records one scan result with its photo, risk level and raw response.
 */
package com.pritano.entities

import com.pritano.utils.StringUtils
import java.io.Serializable

data class ScanEntity(
    val id: Long,
    val scanObjectId: Long?,
    val scanObjectName: String?,
    val date: Long,
    val photoUri: String,
    val riskLevel: Int,
    val description: String,
    val temporary: Boolean,
    val response: String
) : Serializable {

    companion object {
        /**
         * Codes for riskLevel, from low 1 to high 3.
         */
        const val RISK_LEVEL_LOW = 1
        const val RISK_LEVEL_MEDIUM = 2
        const val RISK_LEVEL_HIGH = 3
    }

    /**
     * Falls back to an empty string when formatDate returns null.
     */
    val dateString: String
        get() = StringUtils.formatDate("MMMM d, y", date) ?: ""

}
