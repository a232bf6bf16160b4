/*
 * A named object in a category, with its optional latest scan.
 */
package com.pritano.entities

import java.io.Serializable

data class ScanObjectEntity(
    var id: Long,
    val categoryId: Int,
    val name: String,
    val lastScan: ScanEntity? = null
) : Serializable
