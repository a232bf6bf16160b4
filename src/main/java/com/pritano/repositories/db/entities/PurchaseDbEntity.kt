package com.pritano.repositories.db.entities

data class PurchaseDbEntity(
    var id: Long,
    val productId: String,
    val creationDate: Long,
    val orderId: String,
    val expireDate: Long,
    val json: String,
    val signature: String,
    val applied: Boolean,
    val finished: Boolean
) {

    /**
     * A purchase whose expireDate equals NO_EXPIRE never expires; otherwise it counts as expired
     * from the exact millisecond of expireDate onward.
     */
    fun isExpired(): Boolean {
        return (expireDate != NO_EXPIRE) && (System.currentTimeMillis() >= expireDate)
    }

    companion object {
        const val TABLE_NAME = "purchases"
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
