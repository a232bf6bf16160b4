/*
 * Keeps Play Billing results in the local database and turns them into subscription state and
 * availability flags for the catalog. Product details and purchase lists are stored as rows.
 * Consumable and subscription purchases are applied through SubscribePreferences and then marked
 * applied and finished by order id. Auto-renewing subscriptions get a computed expiry and a
 * WorkManager job set just after it. The cached-purchase passes reset expired subscriptions and
 * decide which subscription SKUs can be bought again. The processNonConsumablePurchases flag gates
 * both the cached pass and the subscription path.
 */
package com.pritano.repositories

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pritano.entities.SubscriptionEntity
import com.pritano.helpers.Billing
import com.pritano.preferences.SandboxPreferences
import com.pritano.preferences.SubscribePreferences
import com.pritano.repositories.db.AppDatabase
import com.pritano.repositories.db.DbEntityConverter
import com.pritano.utils.FacebookEventsLogger
import com.pritano.utils.LogUtils
import com.pritano.utils.StringUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BillingRepository @Inject constructor(
    private val context: Context,
    private val db: AppDatabase,
    private val subscribePreferences: SubscribePreferences,
    private val sandboxPreferences: SandboxPreferences,
    private val fbEventsLogger: FacebookEventsLogger
) : Billing(context, TAG) {

    /**
     * Emits the SKU of each pending purchase; by lazy reads the subject on first access, so the
     * subject must already be set by then.
     */
    val pendingPurchaseListener: Observable<String> by lazy { pendingPurchaseSubject }
    private val pendingPurchaseSubject = PublishSubject.create<String>()

    /**
     * When false, applyNonConsumablePurchase returns early and onReceivePurchases skips the
     * cached-purchase pass.
     */
    private var processNonConsumablePurchases = true

    fun enableProcessingNonConsumablePurchases(value: Boolean) {
        processNonConsumablePurchases = value
    }

    /**
     * The product list also serves as the consumable list, so every product SKU is applied as a
     * consumable.
     */
    override fun getInAppProductsSkuList() = IN_APP_PRODUCTS_SKU

    override fun getInAppSubscriptionsSkuList() = IN_APP_SUBS_SKU

    override fun getConsumableSkuList() = IN_APP_PRODUCTS_SKU

    /**
     * Returns the stored last subscription SKU and token only for a subscription SKU, and only
     * when both are non-empty. For example, "month" with a stored "week" and its token gives
     * Pair("week", token), while "photo_1" gives null.
     */
    override fun getOldSku(sku: String): Pair<String, String>? {
        return if (IN_APP_SUBS_SKU.contains(sku)) {
            val oldSku: String = subscribePreferences.getLastSubscriptionSku() ?: ""
            val oldPurchaseToken: String = subscribePreferences.getLastSubscriptionToken() ?: ""
            if (oldSku.isNotEmpty() && oldPurchaseToken.isNotEmpty()) {
                Pair(oldSku, oldPurchaseToken)
            } else null
        } else null
    }

    /**
     * Upserts one database row per SkuDetails, built by DbEntityConverter.
     */
    override fun onReceiveSkuDetails(skuDetails: List<SkuDetails>) {
        LogUtils.debug(TAG, "onReceiveSkuDetails: $skuDetails")
        skuDetails.forEach {
            val skuEntity = DbEntityConverter.convertToSkuDetailsEntity(it)
            db.billingDao().insertOrUpdate(skuEntity)
        }
    }

    /**
     * Upserts every purchase. The cached pass runs only when the list is empty and processing is
     * enabled.
     */
    override fun onReceivePurchases(purchases: List<Purchase>) {
        LogUtils.debug(TAG, "onReceivePurchases: $purchases")
        val purchasesEntities = purchases.map {
            DbEntityConverter.convertToPurchaseEntity(it)
        }
        db.billingDao().insertOrUpdatePurchases(purchasesEntities)

        if (processNonConsumablePurchases && purchases.isEmpty()) {
            processCachedPurchases()
        }
    }

    override fun onReceivePendingPurchase(purchase: Purchase) {
        pendingPurchaseSubject.onNext(purchase.sku)
    }

    /**
     * Nothing is marked or logged unless applySubscription returns true. After that the order is
     * set both applied and finished at once, and the autoLogPurchase call needs cached SKU
     * details.
     */
    override fun applyConsumablePurchase(purchase: Purchase) {
        LogUtils.debug(TAG, "applyConsumablePurchase: $purchase")
        val sku = purchase.sku
        val purchaseToken = purchase.purchaseToken
        if (subscribePreferences.applySubscription(sku, purchaseToken)) {
            LogUtils.debug(TAG, "apply ok - mark applied")
            db.billingDao().setAppliedPurchaseByOrderId(purchase.orderId)
            db.billingDao().setFinishedPurchaseByOrderId(purchase.orderId)
            fbEventsLogger.logPurchase(purchase.sku)
            val skuDetails = db.billingDao().getAllSkuDetails().find { it.sku == purchase.sku }
            skuDetails ?: return
            fbEventsLogger.autoLogPurchase(purchase.originalJson, skuDetails.json, false)
        }
    }

    override fun applyNonConsumablePurchase(purchase: Purchase) {
        if (!processNonConsumablePurchases) {
            LogUtils.debug(TAG, "applyNonConsumablePurchase skip")
            return
        }

        // A missing cached row counts as not applied and not expired, with an expireDate of 0.
        val cachedPurchase = db.billingDao().getPurchaseByOrderId(purchase.orderId)
        val isApplied = cachedPurchase?.applied ?: false
        val isExpired = cachedPurchase?.isExpired ?: false
        val expireDate = cachedPurchase?.expireDate ?: 0L
        val expireDateString = StringUtils.formatDate(DATE_FORMAT_FULL, expireDate)
        val skuList = db.billingDao().getAllSkuDetails()
        val inAppSubsSkuList = getInAppSubscriptionsSkuList()
        var purchasedSku: String? = purchase.sku
        var purchaseApplied = false

        LogUtils.debug(TAG, "applyNonConsumablePurchase: $purchase\n" +
                "Cached purchase: $cachedPurchase,\n" +
                "isExpired=$isExpired, expDate: $expireDateString")

        // && binds tighter than ||, so the purchase is applied when it is not yet applied, or when
        // it auto-renews and its cached row is expired.
        if (!isApplied || purchase.isAutoRenewing && isExpired) {
            if (subscribePreferences.applySubscription(purchase.sku, purchase.purchaseToken)) {
                // Stays 0 for non-auto-renewing purchases, and that 0 is what
                // setAppliedPurchaseByOrderId stores.
                var expireTime: Long = 0
                if (purchase.isAutoRenewing) {
                    // The period in days comes from the subscriptionPeriod in the cached SKU JSON.
                    // It is 0 when no cached details match.
                    val periodDays = skuList.find { it.sku == purchase.sku }?.run {
                        val details = SkuDetails(json)
                        StringUtils.parseSkuPeriod(details.subscriptionPeriod).also {
                            LogUtils.debug(TAG, "sku details json: $json, days=$it")
                        }
                    } ?: 0
                    val currentTime = System.currentTimeMillis()
                    val isEnabledPurchasesSandbox = sandboxPreferences.isEnabledPurchasesSandbox
                    // The sandbox uses a per-SKU test duration instead of the real period length.
                    val testSkuTime = if (isEnabledPurchasesSandbox) {
                        SubscriptionEntity.getTestSkuTime(purchase.sku)
                    } else {
                        TimeUnit.DAYS.toMillis(periodDays.toLong())
                    }

                    LogUtils.debug(TAG, "is enabled sandbox = $isEnabledPurchasesSandbox")
                    expireTime = purchase.purchaseTime
                    // a zero period would never move past the current time
                    while (testSkuTime > 0 && expireTime <= currentTime) {
                        expireTime += testSkuTime
                    }

                    val purchaseDateString = StringUtils.formatDate(DATE_FORMAT_FULL, purchase.purchaseTime)
                    val expireDateString = StringUtils.formatDate(DATE_FORMAT_FULL, expireTime)
                    LogUtils.debug(TAG, "purchaseDate: $purchaseDateString, expireDate: $expireDateString")

                    //--- update purchases after expire
                    addUpdatePurchasesTask(expireTime)
                }

                LogUtils.debug(TAG, "apply ok - mark applied")
                // The expiry is stored even for 0, so the cached row matches this run.
                db.billingDao().setAppliedPurchaseByOrderId(purchase.orderId, expireTime)
                // A one-time subscription is finished at once. Clearing purchasedSku then leaves
                // every subscription SKU marked available below.
                if (!purchase.isAutoRenewing) {
                    db.billingDao().setFinishedPurchaseByOrderId(purchase.orderId)
                    purchasedSku = null
                }
                fbEventsLogger.logPurchase(purchase.sku)
                val skuDetails = skuList.find { it.sku == purchase.sku }
                if (skuDetails != null) {
                    fbEventsLogger.autoLogPurchase(purchase.originalJson, skuDetails.json, true)
                }
                purchaseApplied = true
            }
        }

        //--- reset expired non-resubscribe subscription
        if (!purchaseApplied && !purchase.isAutoRenewing && isExpired) {
            skuList.find { it.sku == purchase.sku }?.run {
                if (!canPurchase) {
                    subscribePreferences.resetSubscription(purchase.sku)
                    db.billingDao().setFinishedPurchaseByOrderId(purchase.orderId)
                    purchasedSku = null
                }
            }
        }

        //--- allow purchase unavailable subscriptions
        skuList.forEach {
            if (inAppSubsSkuList.contains(it.sku)) {
                val available = it.sku != purchasedSku
                db.billingDao().updateSkuDetail(it.sku, available)
            }
        }

        // Runs only after the flags above are written, so rows that are both applied and expired
        // get finished in the same call.
        finishCachedPurchases()
    }

    /**
     * Cancelling by tag first keeps a single pending update job. The delay adds 2 seconds past
     * expiry, so an expiry one hour ahead gives one hour and two seconds.
     */
    private fun addUpdatePurchasesTask(expireTime: Long) {
        WorkManager.getInstance(context).cancelAllWorkByTag(TASK_TAG)
        val expireTimeLeft = expireTime - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(2)

        val updatePurchasesRequest = OneTimeWorkRequest.Builder(UpdatePurchasesWorker::class.java)
            .setInitialDelay(expireTimeLeft, TimeUnit.MILLISECONDS)
            .addTag(TASK_TAG)
            .build()
        WorkManager.getInstance(context).enqueue(updatePurchasesRequest)

        val startTime = System.currentTimeMillis() + expireTimeLeft
        val strTime = StringUtils.formatDate(DATE_FORMAT_FULL, startTime)
        LogUtils.debug(TAG, "added task for update purchases in $strTime")
    }

    /**
     * Each emission of available SKU rows is mapped to a list of SubscriptionEntity.
     */
    fun getAllAvailableSubscriptions(): LiveData<List<SubscriptionEntity>> {
        return Transformations.map(db.billingDao().getAllSkuAvailableDetails()) { list ->
            list.map {
                DbEntityConverter.convertToSubscriptionEntity(context, it)
            }
        }
    }

    /**
     * Sets every cached subscription SKU row to available.
     */
    private fun markAllSubscriptionsSkuAvailable() {
        LogUtils.debug(TAG, "markAllSubscriptionsSkuAvailable")
        val subsSkuList =  getInAppSubscriptionsSkuList()
        db.billingDao().getAllSkuDetails().forEach {
            if (subsSkuList.contains(it.sku)) {
                db.billingDao().updateSkuDetail(it.sku, true)
            }
        }
    }

    /**
     * With no unfinished purchases, every subscription becomes available again. Otherwise each
     * unfinished subscription is handled by its state: an unapplied row is rebuilt from its stored
     * JSON and signature and re-applied; an applied, expired row is reset, finished and made
     * available. Product SKUs are ignored.
     */
    private fun processCachedPurchases() {
        val lastPurchases = db.billingDao().getNotFinishedPurchases()
        LogUtils.debug(TAG, "processCachedPurchases count=${lastPurchases.size}")

        if (lastPurchases.isEmpty()) {
            markAllSubscriptionsSkuAvailable()
            return
        }

        val subsSkuList =  getInAppSubscriptionsSkuList()
        lastPurchases.forEach {
            if (subsSkuList.contains(it.sku)) {
                val strExpDate = StringUtils.formatDate(DATE_FORMAT_FULL, it.expireDate)
                LogUtils.debug(TAG, "purchase sku: ${it.sku}, isApplied=${it.applied}, expDate=$strExpDate")
                if (!it.applied) {
                    // Re-enters applyNonConsumablePurchase, which reads the database again and
                    // ends with finishCachedPurchases.
                    applyNonConsumablePurchase(Purchase(it.json, it.signature))
                } else if (it.isExpired) {
                    subscribePreferences.resetSubscription(it.sku)
                    // The stored expiry is passed back so marking the row applied keeps its date.
                    db.billingDao().setAppliedPurchaseByOrderId(it.orderId, it.expireDate)
                    db.billingDao().setFinishedPurchaseByOrderId(it.orderId)
                    db.billingDao().updateSkuDetail(it.sku, true)
                }
            }
        }
    }

    /**
     * Finishes unfinished subscription rows that are both applied and expired, and leaves all
     * others unfinished.
     */
    private fun finishCachedPurchases() {
        val lastPurchases = db.billingDao().getNotFinishedPurchases()
        if (lastPurchases.isEmpty()) {
            return
        }

        LogUtils.debug(TAG, "finishCachedPurchases")
        val subsSkuList =  getInAppSubscriptionsSkuList()
        lastPurchases.forEach {
            if (subsSkuList.contains(it.sku)) {
                if (it.applied && it.isExpired) {
                    val expDateStr = StringUtils.formatDate(DATE_FORMAT_FULL, it.expireDate)
                    LogUtils.debug(TAG, "finish purchase sku: ${it.sku}, expDate=$expDateStr")
                    db.billingDao().setFinishedPurchaseByOrderId(it.orderId)
                }
            }
        }
    }

    /**
     * Builds a text dump with one block per stored purchase. It returns "empty" when there are
     * none and shows "none" for an expiry of 0.
     */
    fun getPurchasesInfo(): String {
        val purchasesList = db.billingDao().getAllPurchases()
        if (purchasesList.isEmpty()) {
            return "empty"
        }
        return StringBuilder().also { info ->
            purchasesList.forEach {
                val purchase = Purchase(it.json, it.signature)
                val purchaseDateString = StringUtils.formatDate(DATE_FORMAT_FULL, it.creationDate)
                val purchaseTimeString = StringUtils.formatDate(DATE_FORMAT_FULL, purchase.purchaseTime)
                val expireTimeString = if (it.expireDate == 0L) {
                    "none"
                } else {
                    StringUtils.formatDate(DATE_FORMAT_FULL, it.expireDate)
                }

                info.append("-------------------------\n")
                info.append("id=${it.id}, sku=${it.sku}\n")
                info.append("creationDate=$purchaseDateString\n")
                info.append("purchaseDate=$purchaseTimeString\n")
                info.append("expireDate=$expireTimeString\n")
                info.append("isApplied=${it.applied}, isFinished=${it.finished}\n")
            }
        }.toString()
    }

    override fun getPurchaseVerificationBase64Key(): String {
        return "PLAY_LICENSE_PUBLIC_KEY_PLACEHOLDER"
    }

    companion object {
        const val TAG = "BillingRepository"
        private const val TASK_TAG = "BillingTask"
        /**
         * The date pattern used for every formatted date in the logs and in getPurchasesInfo.
         */
        private const val DATE_FORMAT_FULL = "y-M-d HH:mm:ss"
        val IN_APP_SUBS_SKU = listOf(
            "week",
            "month",
            "year",
            "spec_week",
            "spec_month",
            "spec_year",
            "week_88",
            "month_88",
            "year_88"
        )
        val IN_APP_PRODUCTS_SKU = listOf(
            "photo_1",
            "photo_5"
        )
    }
}
