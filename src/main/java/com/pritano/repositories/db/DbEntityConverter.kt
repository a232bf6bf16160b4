/*
 * Converts between Room row classes and the app's and billing library's entity classes, in both
 * directions. Product and purchase fields without their own columns are packed into one JSON
 * string by a shared Gson, then parsed back when read. Conversions from stored product or purchase
 * rows return null when the id or state is unknown or the JSON cannot be read, so callers must
 * handle null. The object has no state beyond the Gson instance.
 */
package com.pritano.repositories.db

import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.BillingPurchase
import com.pritano.billing.entities.BillingPurchaseState
import com.pritano.entities.AppNotificationExtra
import com.pritano.entities.CategoryEntity
import com.pritano.entities.NotificationEntity
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.entities.ScanEntity
import com.pritano.entities.ScanObjectEntity
import com.pritano.entities.StatisticEntity
import com.pritano.repositories.db.entities.ExtraCategoryDbEntity
import com.pritano.repositories.db.entities.ExtraScanDbEntity
import com.pritano.repositories.db.entities.NotificationDbEntity
import com.pritano.repositories.db.entities.ProductDetailDbEntity
import com.pritano.repositories.db.entities.ProductDetailsJsonEntity
import com.pritano.repositories.db.entities.PurchaseDbEntity
import com.pritano.repositories.db.entities.PurchaseJsonEntity
import com.pritano.repositories.db.entities.ScanDbEntity
import com.pritano.repositories.db.entities.ScanObjectAndLastScanDbEntity
import com.pritano.repositories.db.entities.ScanObjectDbEntity
import com.pritano.repositories.db.entities.StatisticDbEntity
import com.google.gson.Gson

object DbEntityConverter {

    /**
     * Created on the first product or purchase conversion, then reused by all of them.
     */
    private val gson by lazy { Gson() }

    /**
     * Nested scan objects go through the private overload, so none of them carries a last scan.
     */
    fun convertToCategoryEntity(dbEntity: ExtraCategoryDbEntity): CategoryEntity {
        return CategoryEntity(
            id = dbEntity.category.id,
            type = dbEntity.category.type,
            isFront = dbEntity.category.isFront,
            scanObjects = dbEntity.scanObjects.map { convertToScanObject(it) }
        )
    }

    /**
     * Passes no lastScan, unlike the public overload.
     */
    private fun convertToScanObject(dbEntity: ScanObjectDbEntity): ScanObjectEntity {
        return ScanObjectEntity(
            id = dbEntity.id,
            categoryId = dbEntity.categoryId,
            name = dbEntity.name
        )
    }

    /**
     * lastScan stays null when the joined row has no last scan.
     */
    fun convertToScanObject(dbEntity: ScanObjectAndLastScanDbEntity): ScanObjectEntity {
        return ScanObjectEntity(
            id = dbEntity.id,
            categoryId = dbEntity.categoryId,
            name = dbEntity.name,
            lastScan = dbEntity.lastScan?.run { convertToScan(this) }
        )
    }

    fun convertToScanObjectDbEntity(
        id: Long, categoryId: Int, name: String
    ): ScanObjectDbEntity {
        return ScanObjectDbEntity(id, categoryId, name)
    }

    /**
     * A null scanObjectId is stored as objectId 0. The stored response is the separate argument,
     * not scan.response.
     */
    fun convertToScanDbEntity(scan: ScanEntity, response: String): ScanDbEntity {
        return ScanDbEntity(
            id = scan.id, objectId = scan.scanObjectId ?: 0,
            date = scan.date, photoUri = scan.photoUri,
            riskLevel = scan.riskLevel, description = scan.description,
            temporary = scan.temporary, response = response
        )
    }

    /**
     * A bare scan row has no object name, so scanObjectName is null. A stored objectId of 0 comes
     * back as 0, not null.
     */
    fun convertToScan(dbEntity: ScanDbEntity): ScanEntity {
        return ScanEntity(
            id = dbEntity.id, scanObjectId = dbEntity.objectId, scanObjectName = null, date = dbEntity.date,
            photoUri = dbEntity.photoUri, riskLevel = dbEntity.riskLevel,
            description = dbEntity.description, temporary = dbEntity.temporary, response = dbEntity.response
        )
    }

    /**
     * Only the first related object is used; an empty list gives null id and name.
     */
    fun convertToScan(dbEntity: ExtraScanDbEntity): ScanEntity {
        val scanObject = dbEntity.scanObjects.getOrNull(0)
        return ScanEntity(
            id = dbEntity.scan.id,
            scanObjectId = scanObject?.id,
            scanObjectName = scanObject?.name,
            date = dbEntity.scan.date,
            photoUri = dbEntity.scan.photoUri,
            riskLevel = dbEntity.scan.riskLevel,
            description = dbEntity.scan.description,
            temporary = dbEntity.scan.temporary,
            response = dbEntity.scan.response
        )
    }

    /**
     * diagnosedProblems is derived: total 10 with 7 without problems gives 3.
     */
    fun convertToStatistic(dbEntity: StatisticDbEntity): StatisticEntity {
        return StatisticEntity(
            uploadedCount = dbEntity.total,
            withoutProblemsCount = dbEntity.withoutProblems,
            diagnosedProblems = dbEntity.total - dbEntity.withoutProblems
        )
    }

    /**
     * If fromExtra yields null, plannedDate falls back to the creation date and title to an empty
     * string.
     */
    fun convertToNotification(dbEntity: NotificationDbEntity): NotificationEntity {
        val notificationExtra = AppNotificationExtra.fromExtra(dbEntity.extra)
        return NotificationEntity(
            id = dbEntity.id, type = dbEntity.type,
            creationDate = dbEntity.date,
            plannedDate = notificationExtra?.plannedDate ?: dbEntity.date,
            title = notificationExtra?.title ?: "",
            message = dbEntity.message
        )
    }

    /**
     * Title and planned date have no columns, so they are packed into extra, which
     * convertToNotification unpacks.
     */
    fun convertToNotificationDbEntity(notification: NotificationEntity): NotificationDbEntity {
        return NotificationDbEntity(
            id = notification.id, type = notification.type, date = notification.creationDate,
            message = notification.message,
            extra = AppNotificationExtra.toExtra(
                AppNotificationExtra(
                notification.title,
                notification.plannedDate
            ))
        )
    }

    /**
     * Returns null for product ids that ProductId does not recognise, so callers must filter those
     * out. canPurchase starts true, but for an existing row insertOrUpdateProductDetails replaces
     * it with the stored value.
     */
    fun convertToProductDetailsDbEntity(productDetails: BillingProductDetails): ProductDetailDbEntity? {
        val productId = ProductId.fromId(productDetails.productId) ?: return null
        val json = ProductDetailsJsonEntity(
            name = productDetails.name,
            description = productDetails.description,
            priceAmountMicros = productDetails.priceAmountMicros,
            priceCurrencyCode = productDetails.priceCurrencyCode,
            trialPeriod = productDetails.trialPeriod,
            billingPeriod = productDetails.billingPeriod
        )
        // If serialization fails, an empty string is stored.
        val jsonString = runCatching { gson.toJson(json) }.getOrDefault("")
        return ProductDetailDbEntity(
            id = productDetails.productId,
            // 1 for subscriptions, 2 for any other product
            type = if (productId.isSubscription) ProductDetailDbEntity.TYPE_SUBSCRIPTION
            else ProductDetailDbEntity.TYPE_PRODUCT,
            canPurchase = true,
            json = jsonString
        )
    }

    /**
     * Returns null when the id is unknown or the JSON cannot be parsed, including the empty string
     * written when serialization failed (Gson returns null for empty input). Missing trial or
     * billing periods become empty strings.
     */
    fun convertToProductDetailsEntity(entity: ProductDetailDbEntity): ProductDetailsEntity? {
        val productId = ProductId.fromId(entity.id) ?: return null
        val json = runCatching {
            gson.fromJson(entity.json, ProductDetailsJsonEntity::class.java)
        }.getOrNull() ?: return null
        return ProductDetailsEntity(
            productId = productId,
            name = json.name,
            description = json.description,
            priceAmountMicros = json.priceAmountMicros,
            priceCurrencyCode = json.priceCurrencyCode,
            trialPeriod = json.trialPeriod ?: "",
            billingPeriod = json.billingPeriod ?: ""
        )
    }

    /**
     * Each result starts with expire date 0, applied and finished false, and the current time as
     * creation date. For an order id already stored, insertOrUpdatePurchases keeps the stored
     * values of these instead.
     */
    fun convertToPurchaseDbEntity(purchase: BillingPurchase): PurchaseDbEntity {
        val json = PurchaseJsonEntity(
            state = purchase.state.value,
            purchaseTime = purchase.purchaseTime,
            purchaseToken = purchase.purchaseToken,
            isAutoRenewing = purchase.isAutoRenewing,
            isAcknowledged = purchase.isAcknowledged,
            packageName = purchase.packageName,
            json = purchase.json
        )
        // If serialization fails, an empty string is stored, which convertToPurchaseEntity later
        // rejects.
        val jsonString = runCatching { gson.toJson(json) }.getOrDefault("")
        return PurchaseDbEntity(
            id = 0,
            productId = purchase.productId,
            creationDate = System.currentTimeMillis(),
            orderId = purchase.orderId,
            expireDate = 0,
            json = jsonString,
            signature = purchase.signature,
            applied = false,
            finished = false
        )
    }

    /**
     * Returns null when the JSON cannot be parsed or its state value matches no
     * BillingPurchaseState. A missing auto-renew flag reads as false and a missing raw json as an
     * empty string.
     */
    fun convertToPurchaseEntity(entity: PurchaseDbEntity): BillingPurchase? {
        val json = runCatching {
            gson.fromJson(entity.json, PurchaseJsonEntity::class.java)
        }.getOrNull() ?: return null
        val state = BillingPurchaseState.fromValue(json.state) ?: return null
        return BillingPurchase(
            productId = entity.productId,
            state = state,
            orderId = entity.orderId,
            purchaseTime = json.purchaseTime,
            purchaseToken = json.purchaseToken,
            isAutoRenewing = json.isAutoRenewing ?: false,
            isAcknowledged = json.isAcknowledged,
            packageName = json.packageName,
            json = json.json ?: "",
            signature = entity.signature
        )
    }

}
