/*
 * Room entity caching one product per row, keyed by its product id string. Each row holds a type
 * code, either TYPE_SUBSCRIPTION or TYPE_PRODUCT, a mutable canPurchase flag and the raw JSON
 * text, and the companion holds the column names.
 */
package com.pritano.repositories.db.entities

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ProductDetailDbEntity.TABLE_NAME)
data class ProductDetailDbEntity(
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = PRODUCT_ID)
    val id: String,

    @ColumnInfo(name = TYPE)
    val type: Int,

    @ColumnInfo(name = CAN_PURCHASE)
    var canPurchase: Boolean,

    @ColumnInfo(name = JSON)
    val json: String
) {
    companion object {
        const val TABLE_NAME = "sku_details"

        const val PRODUCT_ID = "sku"
        const val TYPE = "type"
        const val CAN_PURCHASE = "can_purchase"
        const val JSON = "json"

        const val TYPE_SUBSCRIPTION = 1
        const val TYPE_PRODUCT = 2
    }
}
