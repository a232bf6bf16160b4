/*
 * A prediction result whose fields other than isSuitable default to zero or empty strings.
 */
package com.pritano.entities

data class PredictEntity(
    val isSuitable: Boolean,
    val riskLevel: Int = 0,
    val description: String = "",
    val raw: String = ""
)
