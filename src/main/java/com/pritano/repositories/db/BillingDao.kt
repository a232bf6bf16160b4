/*
 * Room DAO for stored product details and purchase records. Plain insert, update and select
 * methods sit beside targeted updates that set a purchase's finished or applied flag by order id.
 * The two @Transaction helpers merge fresh lists into the stored rows while keeping values that
 * only this database tracks. These are canPurchase for products, and id, creation date, expiry,
 * applied and finished for purchases. Apart from the Observable query, all methods are
 * synchronous; the builder does not allow main-thread queries, so callers must run them off the
 * main thread.
 */
package com.pritano.repositories.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.pritano.repositories.db.entities.ProductDetailDbEntity
import com.pritano.repositories.db.entities.PurchaseDbEntity
import io.reactivex.Observable

@Dao
interface BillingDao {

    @Insert
    fun insertProductDetails(productDetails: ProductDetailDbEntity)

    /**
     * Matches by primary key; if no row matches, nothing changes and nothing is thrown.
     */
    @Update
    fun updateProductDetails(productDetails: ProductDetailDbEntity)

    @Insert
    fun insertPurchase(purchase: PurchaseDbEntity)

    @Update
    fun updatePurchase(purchase: PurchaseDbEntity)

    /**
     * An unknown order id changes no rows and raises no error.
     */
    @Query(
        "UPDATE ${PurchaseDbEntity.TABLE_NAME} SET ${PurchaseDbEntity.IS_FINISHED} = 1 " +
                "WHERE ${PurchaseDbEntity.ORDER_ID} = :orderId"
    )
    fun setFinishedPurchaseByOrderId(orderId: String)

    @Query(
        "UPDATE ${PurchaseDbEntity.TABLE_NAME} SET " +
                "${PurchaseDbEntity.IS_APPLIED} = 1, " +
                "${PurchaseDbEntity.EXPIRE_DATE} = :expireDate " +
                "WHERE ${PurchaseDbEntity.ORDER_ID} = :orderId"
    )
    /**
     * Omitting expireDate stores 0. For example, setAppliedPurchaseByOrderId("A") leaves order A
     * with applied = 1 and expire date 0.
     */
    fun setAppliedPurchaseByOrderId(orderId: String, expireDate: Long = 0)

    /**
     * Room emits the current list and emits again after each write to the product table. Only rows
     * whose canPurchase was stored as 1 are included.
     */
    @Query("SELECT * FROM ${ProductDetailDbEntity.TABLE_NAME} WHERE ${ProductDetailDbEntity.CAN_PURCHASE} = 1")
    fun getAllAvailableProductDetails(): Observable<List<ProductDetailDbEntity>>

    @Query("SELECT * FROM ${ProductDetailDbEntity.TABLE_NAME}")
    fun getAllProductDetails(): List<ProductDetailDbEntity>

    /**
     * Returns null when no row has this product id, which insertOrUpdateProductDetails treats as
     * "new".
     */
    @Query("SELECT * FROM ${ProductDetailDbEntity.TABLE_NAME} WHERE ${ProductDetailDbEntity.PRODUCT_ID} = :productId")
    fun getProductDetails(productId: String): ProductDetailDbEntity?

    @Query("SELECT * FROM ${PurchaseDbEntity.TABLE_NAME} WHERE ${PurchaseDbEntity.ORDER_ID} = :orderId")
    fun getPurchaseByOrderId(orderId: String): PurchaseDbEntity?

    @Query("SELECT * FROM ${PurchaseDbEntity.TABLE_NAME}")
    fun getAllPurchases(): List<PurchaseDbEntity>

    /**
     * Purchases whose finished flag is still 0, the flag setFinishedPurchaseByOrderId sets to 1.
     */
    @Query("SELECT * FROM ${PurchaseDbEntity.TABLE_NAME} WHERE ${PurchaseDbEntity.IS_FINISHED} = 0")
    fun getNotFinishedPurchases(): List<PurchaseDbEntity>

    /**
     * Deletes every row carrying this signature, which may be more than one.
     */
    @Query("DELETE FROM ${PurchaseDbEntity.TABLE_NAME} WHERE ${PurchaseDbEntity.SIGNATURE} = :signature")
    fun deletePurchase(signature: String)

    /**
     * The Boolean is bound as 1 or 0, matching the "= 1" filter in getAllAvailableProductDetails.
     */
    @Query("UPDATE ${ProductDetailDbEntity.TABLE_NAME} SET ${ProductDetailDbEntity.CAN_PURCHASE} = :canPurchase WHERE ${ProductDetailDbEntity.PRODUCT_ID} = :productId")
    fun updateProductDetailsCanPurchase(productId: String, canPurchase: Boolean)

    /**
     * The whole loop runs in one transaction, so all lookups and writes commit together or not at
     * all. Each incoming item is looked up by id and inserted if absent.
     */
    @Transaction
    fun insertOrUpdateProductDetails(productDetails: List<ProductDetailDbEntity>) {
        productDetails.forEach {
            val oldProductDetails = getProductDetails(it.id)
            if (oldProductDetails == null) insertProductDetails(it)
            else {
                // The caller's object is changed in place before the update. For example, stored
                // canPurchase false plus incoming true saves false, so a refresh cannot re-enable
                // a product switched off through updateProductDetailsCanPurchase.
                it.canPurchase = oldProductDetails.canPurchase
                updateProductDetails(it)
            }
        }
    }

    /**
     * Purchases are matched by order id inside one transaction. For an existing order, productId,
     * signature and json come from the new data; id, creationDate, expireDate, applied and
     * finished are kept from the stored row. So a fresh object from convertToPurchaseDbEntity
     * (expire 0, both flags false) does not reset an already applied purchase.
     */
    @Transaction
    fun insertOrUpdatePurchases(purchases: List<PurchaseDbEntity>) {
        purchases.forEach {
            val oldPurchase = getPurchaseByOrderId(it.orderId)
            if (oldPurchase == null) insertPurchase(it)
            else updatePurchase(
                PurchaseDbEntity(
                    id = oldPurchase.id,
                    productId = it.productId,
                    creationDate = oldPurchase.creationDate,
                    orderId = it.orderId,
                    expireDate = oldPurchase.expireDate,
                    signature = it.signature,
                    json = it.json,
                    applied = oldPurchase.applied,
                    finished = oldPurchase.finished
                )
            )
        }
    }
}
