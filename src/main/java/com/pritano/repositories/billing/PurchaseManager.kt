/*
 * Keeps cached billing product details and purchases in a billing DAO, grants purchases through
 * SubscribePreferences and records purchase events. Callers first store details and purchases.
 * They then pass each purchase to applyInAppPurchase or applySubscriptionPurchase, which set the
 * stored applied and finished flags and the per-product canPurchase flags. processCachedPurchases
 * later walks unfinished subscription rows and either applies them or expires them. For
 * auto-renewing subscriptions, a WorkManager task is scheduled to run UpdatePurchasesWorker just
 * after the computed expiry. Product details must be stored before a subscription purchase is
 * applied, because the apply step returns early without them.
 */
package com.pritano.repositories.billing

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.BillingPurchase
import com.pritano.billing.entities.toBillingProductDetails
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.preferences.SandboxPreferences
import com.pritano.preferences.SubscribePreferences
import com.pritano.repositories.DataRepository
import com.pritano.repositories.db.AppDatabase
import com.pritano.repositories.db.DbEntityConverter
import com.pritano.utils.Analytics
import com.pritano.utils.FacebookEventsLogger
import com.pritano.utils.LogUtils
import com.pritano.utils.StringUtils
import com.pritano.workers.UpdatePurchasesWorker
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected as a singleton, so one instance shares the DAO and preference state across callers.
 */
@Singleton
class PurchaseManager @Inject constructor(
        db: AppDatabase,
        private val appContext: Context,
        private val subscribePreferences: SubscribePreferences,
        private val dataRepository: DataRepository,
        private val sandboxPreferences: SandboxPreferences,
        private val fbEventsLogger: FacebookEventsLogger,
        private val analytics: Analytics) {

    /**
     * The DAO is fetched from the database on first use rather than at construction.
     */
    private val billingDao by lazy { db.billingDao() }

    companion object {
        private const val TAG = "PurchaseManager"

        /**
         * Returns a short renewal interval in milliseconds for sandbox testing. YEAR gives 30
         * minutes (1,800,000 ms), and the week and month groups give 5 minutes. Any other product,
         * including an id fromId cannot resolve, falls to the else branch and gets 1 minute
         * (60,000 ms).
         */
        private fun getSandboxTime(productId: String): Long {
            val product = ProductId.fromId(productId)
            var minutes: Long = when (product) {
                ProductId.WEEK,
                ProductId.SPECIAL_WEEK,
                ProductId.NO_CARD_WEEK -> {
                    5
                }
                ProductId.MONTH,
                ProductId.SPECIAL_MONTH,
                ProductId.NO_CARD_MONTH -> {
                    5
                }
                ProductId.YEAR,
                ProductId.SPECIAL_YEAR,
                ProductId.NO_CARD_YEAR -> {
                    30
                }
                else -> {
                    1
                }
            }
            return TimeUnit.MINUTES.toMillis(minutes)
        }
    }

    /**
     * Lists the ids of every ProductId value marked as a subscription; in-app products are
     * excluded.
     */
    private fun getSubscriptionProductIds(): List<String> {
        return ProductId.values().filter { it.isSubscription }.map { it.id }
    }

    // Billing Dao

    fun saveProductDetails(productDetails: List<BillingProductDetails>) {
        // Entries the converter cannot turn into a DB entity are dropped, and the DAO is only
        // called when something remains.
        val detailsToSave = productDetails.mapNotNull { DbEntityConverter.convertToProductDetailsDbEntity(it) }
        if (detailsToSave.isNotEmpty()) {
            billingDao.insertOrUpdateProductDetails(detailsToSave)
        }
    }

    fun savePurchases(purchases: List<BillingPurchase>) {
        // Every purchase is converted, so the batch is empty only when the input list is.
        val purchasesToSave = purchases.map { DbEntityConverter.convertToPurchaseDbEntity(it) }
        if (purchasesToSave.isNotEmpty()) {
            billingDao.insertOrUpdatePurchases(purchasesToSave)
        }
    }

    /**
     * Maps each emission of stored details to domain entities, dropping rows that fail conversion.
     */
    fun getAllProductDetails(): Observable<List<ProductDetailsEntity>> {
        return billingDao.getAllAvailableProductDetails()
                .map { it.mapNotNull { DbEntityConverter.convertToProductDetailsEntity(it) } }
    }

    /**
     * Builds a debug listing of all stored purchases when subscribed. It returns "empty" when
     * there are no rows, skips rows that fail conversion, and prints an expireDate of 0 as "none".
     */
    fun getPurchasesInfo(): Single<String> {
        return Single.fromCallable {
            val allPurchases = billingDao.getAllPurchases()
            if (allPurchases.isEmpty()) {
                "empty"
            } else {
                val stringBuilder = StringBuilder()
                for (purchase in allPurchases) {
                    val billingPurchase = DbEntityConverter.convertToPurchaseEntity(purchase) ?: continue
                    val dbEntityCreationDate = StringUtils.formatDate("y-M-d HH:mm:ss", purchase.creationDate)
                    val entityPurchaseTime = StringUtils.formatDate("y-M-d HH:mm:ss", billingPurchase.purchaseTime)
                    val purchaseExpireDate = if (purchase.expireDate == 0L) "none" else StringUtils.formatDate("y-M-d HH:mm:ss", purchase.expireDate)
                    stringBuilder.append("-------------------------\n")
                    stringBuilder.append("id=${purchase.id}, productId=${purchase.productId}\n")
                    stringBuilder.append("creationDate=${dbEntityCreationDate}\n")
                    stringBuilder.append("purchaseDate=${entityPurchaseTime}\n")
                    stringBuilder.append("expireDate=${purchaseExpireDate}\n")
                    stringBuilder.append("isApplied=${purchase.applied}, isFinished=${purchase.finished}\n")
                }
                stringBuilder.toString()
            }
        }
    }

    // Process purchases

    fun applyInAppPurchase(purchase: BillingPurchase) {
        // On a successful grant, the purchase is marked applied and finished at once by orderId.
        // If the grant fails, nothing is written.
        LogUtils.debug(TAG, "applyInAppPurchase: $purchase")
        val isApplied = applyPurchase(purchase.productId, purchase.purchaseToken)
        if (isApplied) {
            LogUtils.debug(TAG, "apply ok - mark applied")
            billingDao.setAppliedPurchaseByOrderId(purchase.orderId)
            // Finish cached purchase now
            billingDao.setFinishedPurchaseByOrderId(purchase.orderId)
            // Track purchase
            trackPurchase(purchase)
        }
    }

    fun applySubscriptionPurchase(purchase: BillingPurchase) {
        // Returns without any change unless details for this product are stored and convertible.
        val productDetailsDb = billingDao.getProductDetails(purchase.productId) ?: return
        val productDetails = DbEntityConverter.convertToProductDetailsEntity(productDetailsDb)
                ?: return
        val cachedPurchaseDb = billingDao.getPurchaseByOrderId(purchase.orderId)
        // A purchase with no cached row counts as neither applied nor expired.
        val isApplied = cachedPurchaseDb?.applied ?: false
        val isExpired = cachedPurchaseDb?.isExpired() ?: false
        var expireTimestamp: Long = 0
        val cachedExpireTimestamp = cachedPurchaseDb?.expireDate ?: 0L
        val cachedExpireDate = StringUtils.formatDate("y-M-d HH:mm:ss", cachedExpireTimestamp)
        // Holds the product to keep non-purchasable afterwards; it becomes null once the purchase
        // is finished, so every subscription is then offered again.
        var purchasedSkus: String? = purchase.productId
        LogUtils.debug(TAG, "applySubscriptionPurchase: $purchase" +
                "\nCached purchase: $cachedPurchaseDb" +
                ",\nisExpired=$isExpired, expDate: $cachedExpireDate")
        // A row already applied is skipped unless it is auto-renewing and expired, which lets a
        // renewal be granted again. applyPurchase only runs when that first test fails, and a
        // false result also lands here.
        if (isApplied && (!purchase.isAutoRenewing || !isExpired)
                || !applyPurchase(purchase.productId, purchase.purchaseToken)) {
            // Already applied or not applicable: finish an expired single purchase
            if (!purchase.isAutoRenewing && isExpired && !productDetailsDb.canPurchase) {
                // Only an expired one-time purchase whose stored details still block repurchase is
                // reset in preferences and finished.
                subscribePreferences.resetPurchase(purchase.productId)
                billingDao.setFinishedPurchaseByOrderId(purchase.orderId)
                purchasedSkus = null
            }
        } else {
            if (purchase.isAutoRenewing) {
                // For auto-renewing subscriptions save next purchase time
                val isSandboxEnabled = sandboxPreferences.isEnabledPurchasesSandbox
                // Sandbox mode swaps the real billing period for the minute-scale intervals of
                // getSandboxTime.
                val renewTime = if (isSandboxEnabled) {
                    getSandboxTime(purchase.productId)
                } else {
                    // The billing period string is parsed into days, so 7 becomes 604,800,000 ms.
                    val daysCount = StringUtils.parseBillingPeriod(productDetails.billingPeriod)
                    TimeUnit.DAYS.toMillis(daysCount.toLong())
                }

                LogUtils.debug(TAG, "is enabled sandbox = $isSandboxEnabled")

                // Example: bought 10 days ago with a 7-day period gives purchaseTime+7d (still 3
                // days past), then purchaseTime+14d, 4 days ahead, where the loop stops.
                expireTimestamp = purchase.purchaseTime
                val now = System.currentTimeMillis()
                // Step forward by whole billing periods until the expire time is in the future;
                // a zero period would never move past the current time
                while (renewTime > 0 && expireTimestamp <= now) {
                    expireTimestamp += renewTime
                }

                val purchaseNextUpdateDate = StringUtils.formatDate("y-M-d HH:mm:ss", purchase.purchaseTime)
                val expireDateString = StringUtils.formatDate("y-M-d HH:mm:ss", expireTimestamp)
                LogUtils.debug(TAG, "purchaseDate: $purchaseNextUpdateDate, expireDate: $expireDateString")
                // Schedules a purchase refresh just after the new expiry.
                addUpdatePurchasesTask(expireTimestamp)
            }

            // For a non-renewing purchase expireTimestamp is still 0 here, which getPurchasesInfo
            // later prints as "none".
            LogUtils.debug(TAG, "apply ok - mark applied")

            // Mark as applied in db
            billingDao.setAppliedPurchaseByOrderId(purchase.orderId, expireTimestamp)

            if (!purchase.isAutoRenewing) {
                // Finish if not auto renewed (means single purchase)
                billingDao.setFinishedPurchaseByOrderId(purchase.orderId)
                purchasedSkus = null
            }

            // Track purchase
            trackPurchase(purchase)
        }

        // Update product details - mark other product IDs with flag that user can purchase it now
        getSubscriptionProductIds().forEach {
            // Every subscription id becomes purchasable except purchasedSkus; when it is null, all
            // become purchasable.
            billingDao.updateProductDetailsCanPurchase(it, it != purchasedSkus)
        }

        // Finish cached purchases that were applied and have expired
        finishCachedPurchases()
    }

    /**
     * Returns false for an unresolvable product id. Otherwise each temporary scan whose flag is
     * cleared uses one scan from the product's count. For example, a count of 3 with 5 temporary
     * scans clears up to 3 and leaves 0. Once the count reaches 0, the flag-clearing call is
     * skipped by short-circuit.
     */
    private fun applyPurchase(productIdStr: String, purchaseToken: String): Boolean {
        val productId = ProductId.fromId(productIdStr) ?: return false
        var photosCount = subscribePreferences.getProductScansCount(productIdStr)
        LogUtils.debug(TAG, "applyPurchase: $productId, photosCount: $photosCount")

        // check not launched temporary entities and clear flag
        val temporaryScans = dataRepository.getTemporaryScans()
        for (entity in temporaryScans) {
            if (photosCount > 0 && dataRepository.clearScanTemporaryFlag(entity.id)) {
                LogUtils.debug(TAG, "clearScanTemporaryFlag for scan id: ${entity.id}")
                photosCount--
            }
        }
        // Apply the product with the remaining scans count
        return subscribePreferences.applyProduct(productId, purchaseToken, photosCount)
    }

    /**
     * Cancels any earlier task with the same tag, so only one refresh is pending. The delay is
     * expiry minus now plus 2 s, so an expiry one hour ahead gives 3,602,000 ms.
     */
    private fun addUpdatePurchasesTask(expireTimestamp: Long) {
        WorkManager.getInstance(appContext).apply {
            this.cancelAllWorkByTag("BillingTask")
            val updatePurchaseTime = expireTimestamp - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(2)
            this.enqueue(
                    OneTimeWorkRequest.Builder(UpdatePurchasesWorker::class.java)
                            .setInitialDelay(updatePurchaseTime, TimeUnit.MILLISECONDS)
                            .addTag("BillingTask")
                            .build())
            // Recomputes the absolute run time only for the log message.
            val updatePurchaseTimestamp = System.currentTimeMillis() + updatePurchaseTime
            val timeString = StringUtils.formatDate("y-M-d HH:mm:ss", updatePurchaseTimestamp)
            LogUtils.debug(TAG, "added task for update purchases in $timeString")
        }
    }

    /**
     * Used when no unfinished purchases remain, so nothing blocks buying any subscription.
     */
    private fun markAllSubscriptionsSkuAvailable() {
        LogUtils.debug(TAG, "markAllSubscriptionsSkuAvailable")
        val subsSkuDetailsIds = getSubscriptionProductIds()
        subsSkuDetailsIds.forEach {
            billingDao.updateProductDetailsCanPurchase(it, true)
        }
    }

    /**
     * Handles unfinished subscription rows. Unapplied ones go through applySubscriptionPurchase,
     * which itself ends by calling finishCachedPurchases. Applied ones past expiry have their
     * preference reset, are finished and become purchasable. Applied rows that are still active
     * are left as they are.
     */
    fun processCachedPurchases() {
        val notFinishedPurchases = billingDao.getNotFinishedPurchases()
        LogUtils.debug(TAG, "processCachedPurchases count=${notFinishedPurchases.size}")
        if (notFinishedPurchases.isEmpty()) {
            markAllSubscriptionsSkuAvailable()
            return
        }
        // update status in db
        val subsSkuDetailsIds = getSubscriptionProductIds()

        notFinishedPurchases.forEach {
            // In-app product rows are ignored here.
            if (!subsSkuDetailsIds.contains(it.productId)) return@forEach
            val expDate = StringUtils.formatDate("y-M-d HH:mm:ss", it.expireDate)
            LogUtils.debug(TAG, "purchase id: ${it.productId}, isApplied=${it.applied}, expDate=$expDate")
            if (!it.applied) {
                // Rows that fail conversion are skipped without any change.
                DbEntityConverter.convertToPurchaseEntity(it)?.let { purchase ->
                    applySubscriptionPurchase(purchase)
                }
            } else if (it.isExpired()) {
                // Subscription expired. Reset flag.
                subscribePreferences.resetPurchase(it.productId)
                // Mark expired product as applied and finished
                billingDao.setAppliedPurchaseByOrderId(it.orderId, it.expireDate)
                // Finishing removes the row from later getNotFinishedPurchases passes.
                billingDao.setFinishedPurchaseByOrderId(it.orderId)
                // For this product allow purchase again
                billingDao.updateProductDetailsCanPurchase(it.productId, true)
            }
        }
    }

    /**
     * Unlike processCachedPurchases, this only sets the finished flag; it neither resets
     * preferences nor changes canPurchase.
     */
    private fun finishCachedPurchases() {
        val notFinishedPurchases = billingDao.getNotFinishedPurchases()
        if (notFinishedPurchases.isEmpty()) {
            return
        }

        LogUtils.debug(TAG, "finishCachedPurchases")

        // Mark subscriptions that were applied and have expired as finished
        val subsSkuDetailsIds = getSubscriptionProductIds()

        notFinishedPurchases.forEach {
            if (!subsSkuDetailsIds.contains(it.productId)) return@forEach
            if (it.applied && it.isExpired()) {
                val expDate = StringUtils.formatDate("y-M-d HH:mm:ss", it.expireDate)
                LogUtils.debug(TAG, "finish purchase id: ${it.productId}, expDate=$expDate")
                billingDao.setFinishedPurchaseByOrderId(it.orderId)
            }
        }
    }

    /**
     * Logs the product id to both trackers. The detailed Facebook auto-log only happens when
     * stored details exist and convert.
     */
    private fun trackPurchase(purchase: BillingPurchase) {
        fbEventsLogger.logPurchase(purchase.productId)
        analytics.logPurchase(purchase.productId)
        billingDao.getProductDetails(purchase.productId)?.let {
            DbEntityConverter.convertToProductDetailsEntity(it)?.let { productDetails ->
                fbEventsLogger.autoLogPurchase(purchase, productDetails.toBillingProductDetails())
            }
        }
    }
}
