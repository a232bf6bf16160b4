/*
 * Room table row for a stored purchase: product, order, creation and expiry times, the raw JSON
 * with its signature, and applied and finished flags. isExpired reads expireDate against the
 * current wall clock.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = PurchaseDbEntity.TABLE_NAME)
data class PurchaseDbEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Long,

    @ColumnInfo(name = PRODUCT_ID)
    val productId: String,

    @ColumnInfo(name = CREATION_DATE)
    val creationDate: Long,

    @ColumnInfo(name = ORDER_ID)
    val orderId: String,

    @ColumnInfo(name = EXPIRE_DATE)
    val expireDate: Long,

    @ColumnInfo(name = JSON)
    val json: String,

    @ColumnInfo(name = SIGNATURE)
    val signature: String,

    @ColumnInfo(name = IS_APPLIED)
    val applied: Boolean,

    @ColumnInfo(name = IS_FINISHED)
    val finished: Boolean
) {

    /**
     * NO_EXPIRE (0) means the purchase never expires. Otherwise the check is inclusive: with
     * expireDate 1000 and a current time of 1000, the result is true.
     */
    fun isExpired(): Boolean {
        return (expireDate != NO_EXPIRE) && (System.currentTimeMillis() >= expireDate)
    }

    companion object {
        const val TABLE_NAME = "purchases"
        /**
         * "_id" is also the id column name in the scans and scan_objects tables.
         */
        const val ID = "_id"
        const val PRODUCT_ID = "sku"
        const val CREATION_DATE = "date"
        const val ORDER_ID = "order_id"
        const val EXPIRE_DATE = "expire_date"
        const val JSON = "json"
        const val SIGNATURE = "signature"
        const val IS_APPLIED = "applied"
        const val IS_FINISHED = "finished"

        const val NO_EXPIRE = 0L
    }
}
