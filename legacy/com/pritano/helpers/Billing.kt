/*
 * Wraps a Google Play Billing client for subclasses that supply SKU lists, a verification key and
 * handlers for results. startDataSourceConnections builds the client lazily and connects it. Once
 * the client is ready, it queries SKU details for the in-app and subscription lists and the
 * purchases the user already owns. Owned purchases and purchases reported through
 * onPurchasesUpdated both go through processPurchases: signature-valid purchases are reported,
 * split by the consumable SKU list, then consumed or acknowledged and applied through the subclass
 * hooks. The nullable billingClient is the only shared state; endDataSourceConnections clears it,
 * so every later billing call does nothing until the next start.
 */
package com.pritano.helpers

import android.app.Activity
import android.content.Context
import com.pritano.rx.RxTransformers
import com.pritano.utils.LogUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Implements both listener interfaces, so this instance receives purchase updates and connection
 * state changes from the client it builds.
 */
@Suppress("SpellCheckingInspection")
abstract class Billing(private val context: Context, private val tag: String) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null before the first start and after an end; every use goes through ?., so calls made while
     * it is null do nothing.
     */
    private var billingClient: BillingClient? = null

    /**
     * Start Google Play billing connections.
     */
    fun startDataSourceConnections() {
        LogUtils.debug(tag, "startDataSourceConnections")
        // After endDataSourceConnections the field is null, so the next start builds a fresh
        // client instead of reconnecting the ended one.
        if (billingClient == null) {
            instantiateAndConnectToPlayBillingService()
        } else {
            connectToPlayBillingService()
        }
    }

    /**
     * End data source connection to Google Play.
     */
    fun endDataSourceConnections() {
        billingClient?.endConnection()
        // Clearing the field also stops onBillingServiceDisconnected from reconnecting, because
        // connectToPlayBillingService returns early on null.
        billingClient = null
        LogUtils.debug(tag, "endDataSourceConnections")
    }

    /**
     * Instantiate billingClient and connect to Google Play.
     */
    private fun instantiateAndConnectToPlayBillingService() {
        // The application context keeps the client from holding an Activity.
        // enablePendingPurchases lets PENDING purchases reach processPurchases, and
        // setListener(this) routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient
                .newBuilder(context.applicationContext)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        connectToPlayBillingService()
    }

    /**
     * Establish a connection to Google Play.
     *
     * @return `false` if there is no billing client.
     */
    private fun connectToPlayBillingService(): Boolean {
        // The local copy gives a non-null reference for the rest of the method.
        val billingClient = billingClient ?: return false
        LogUtils.debug(tag, "connectToPlayBillingService, isReady=${billingClient.isReady}")
        // If the client is not ready, the result arrives later in
        // onBillingSetupFinished(BillingResult). If it is already ready, the queries run at once,
        // so calling start twice repeats them.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        } else {
            onBillingSetupFinished()
        }
        return true
    }

    /**
     * Called when billing service setup finished with [BillingResult].
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only OK starts the queries; BILLING_UNAVAILABLE and other codes are logged, and nothing
        // here retries.
        when (val responseCode = billingResult.responseCode) {
            BillingResponseCode.OK -> {
                LogUtils.debug(tag, "onBillingSetupFinished successfully")
                onBillingSetupFinished()
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                LogUtils.debug(tag, "onBillingSetupFinished unavailable: ${billingResult.debugMessage}")
            }
            else -> {
                LogUtils.debug(tag, "onBillingSetupFinishedL: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * The three queries run independently, so onReceiveSkuDetails and onReceivePurchases can
     * arrive in either order.
     */
    private fun onBillingSetupFinished() {
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, this.getInAppProductsSkuList())
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, this.getInAppSubscriptionsSkuList())
        queryPurchasesAsync()
    }

    /**
     * Called when service disconnected.
     */
    override fun onBillingServiceDisconnected() {
        LogUtils.debug(tag, "onBillingServiceDisconnected")
        // Reconnects whenever the service drops, as long as the client has not been ended.
        connectToPlayBillingService()
    }

    /**
     * Query Google Play Billing to get a list of user's current purchases (for both InApp and Subs).
     */
    private fun queryPurchasesAsync() {
        // queryPurchases is a blocking call, so it runs inside fromCallable. The results go into a
        // Set, which drops duplicates. If the client is null, the set is empty and
        // processPurchases still runs and reports an empty list.
        Single
            .fromCallable {
                buildSet {
                    val purchasesInInapp = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
                    LogUtils.debug(tag, "queryPurchasesAsync INAPP results: ${purchasesInInapp?.purchasesList?.size}")
                    purchasesInInapp?.purchasesList?.let { purchaseList ->
                        addAll(purchaseList)
                    }

                    // Subscriptions are only queried when the feature check returns OK; a
                    // disconnect there starts a reconnect and skips subscriptions for this pass.
                    if (isSubscriptionSupported()) {
                        val purchasesInSubs = billingClient?.queryPurchases(BillingClient.SkuType.SUBS)
                        purchasesInSubs?.purchasesList?.let { purchaseList ->
                            addAll(purchaseList)
                        }
                        LogUtils.debug(tag, "queryPurchasesAsync SUBS results: ${purchasesInSubs?.purchasesList?.size}")
                    }
                }
            }
            .compose(RxTransformers.io())
            .doOnSuccess { processPurchases(it) }
            .subscribe()
    }

    /**
     * Processes all purchases:
     * 1. Verifies purchases
     * 2. Passes valid purchases to [onReceivePurchases]
     * 3. Segments into consumables and non-consumables
     * 4. Handles consumables
     * 5. Acknowledges non-consumables
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        // All processing, including the subclass callbacks made directly here, runs on an io
        // thread.
        Single
            .fromCallable {

                LogUtils.debug(tag, "processPurchases newBatch content $purchasesResult")

                val validPurchases = HashSet<Purchase>(purchasesResult.size)

                purchasesResult.forEach { purchase ->

                    when (purchase.purchaseState) {

                        // The when has no else branch, so states other than PURCHASED and PENDING
                        // are ignored.
                        Purchase.PurchaseState.PURCHASED -> {
                            if (isSignatureValid(purchase)) {
                                validPurchases.add(purchase)
                            }
                        }

                        // Pending purchases are kept out of validPurchases, so they are never
                        // consumed or acknowledged here; they are handled once they come back as
                        // PURCHASED.
                        Purchase.PurchaseState.PENDING -> {
                            LogUtils.debug(tag, "processPurchases - received a pending purchase of SKU: ${purchase.sku}")
                            onReceivePendingPurchase(purchase)
                        }

                    }

                }
                // Called before consumption or acknowledgement finishes, and also with an empty
                // list, so the subclass sees purchases that may still fail to be applied.
                onReceivePurchases(validPurchases.toList())

                val consumableSkuList = getConsumableSkuList()

                // Sorts purchases by whether their SKU is in the consumable list. For example,
                // with the list ["coins"], purchases of "coins" and "premium" give consumables
                // [coins] and nonConsumables [premium].
                val (consumables, nonConsumables) = validPurchases.partition {
                    consumableSkuList.contains(it.sku)
                }
                // Handle consumable purchases.
                handleConsumablePurchasesAsync(consumables)

                // Handle non-consumable purchases.
                acknowledgeNonConsumablePurchasesAsync(nonConsumables)
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Consumes each purchase and applies it once the consumption succeeded.
     */
    private fun handleConsumablePurchasesAsync(consumables: List<Purchase>) {
        consumables.forEach { purchase ->
            LogUtils.debug(tag, "handleConsumablePurchasesAsync foreach it is $purchase")
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // On OK the purchase is applied on an io thread. On any other code it is only logged
            // and not applied, so it is left for a later pass through processPurchases.
            billingClient?.consumeAsync(params) { billingResult, _ ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Single
                        .fromCallable {
                            applyConsumablePurchase(purchase)
                        }.subscribeOn(Schedulers.io())
                        .subscribe()
                } else {
                    LogUtils.debug(tag, "handleConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                }
            }
        }
    }

    /**
     * Acknowledges each purchase and applies it once the acknowledgement succeeded.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        nonConsumables.forEach { purchase ->
            LogUtils.debug(tag, "acknowledgeNonConsumablePurchasesAsync: $purchase")
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // isAcknowledged is not checked, so each pass sends the acknowledgement again and
            // calls applyNonConsumablePurchase whenever the response is OK.
            billingClient?.acknowledgePurchase(params) { billingResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Single
                        .fromCallable {
                            applyNonConsumablePurchase(purchase)
                        }.subscribeOn(Schedulers.io()).subscribe()
                } else {
                    LogUtils.debug(tag, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                }
            }
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        // A false result keeps the purchase out of onReceivePurchases and out of both consume and
        // acknowledge.
        return VerifyPurchaseHelper.verifyPurchase(
            getPurchaseVerificationBase64Key(), purchase.originalJson, purchase.signature
        )
    }

    /**
     * Check if subscription is supported on the current device
     */
    private fun isSubscriptionSupported(): Boolean {
        // Stays false when there is no client or the response is not OK.
        var succeeded = false
        billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)?.let {
            when (val responseCode = it.responseCode) {
                // A disconnect triggers a reconnect but still reports false for this call.
                BillingResponseCode.SERVICE_DISCONNECTED ->
                    connectToPlayBillingService()
                BillingResponseCode.OK ->
                    succeeded = true
                else ->
                    LogUtils.error(tag, "isSubscriptionSupported(): ${it.debugMessage}")
            }
        }
        return succeeded
    }

    /**
     * Query Google Play Billing for the details of the given SKUs.
     *
     * Received details will be provided to [onReceiveSkuDetails].
     */
    @Suppress("SameParameterValue")
    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        // Empty or null details skip onReceiveSkuDetails, so the subclass gets no call for an
        // unknown SKU list.
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            when (val responseCode = billingResult.responseCode) {
                BillingResponseCode.OK -> {
                    if (!skuDetails.isNullOrEmpty()) {
                        Single.fromCallable {
                            onReceiveSkuDetails(skuDetails)
                        }.compose(RxTransformers.io())
                            .subscribe()
                    }
                }
                else -> {
                    LogUtils.error(tag, "querySkuDetailsAsync: ${billingResult.debugMessage}")
                }
            }
        }
    }

    /**
     * Receives results of flows started by launchBillingFlow and other purchase updates sent to
     * this client.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (val responseCode = billingResult.responseCode) {
            BillingResponseCode.OK -> {
                LogUtils.debug(tag, "onPurchasesUpdated ok")
                // An OK result with a null list does nothing.
                purchases?.let {
                    processPurchases(it.toSet())
                }
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogUtils.debug(tag, "onPurchasesUpdated owned: ${billingResult.debugMessage}")
                // Re-reads every owned purchase so the already-owned item goes through
                // processPurchases and can be consumed or acknowledged.
                queryPurchasesAsync()
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                LogUtils.debug(tag, "onPurchasesUpdated: SERVICE_DISCONNECTED")
                connectToPlayBillingService()
            }
            else -> {
                // Other codes, such as a user cancel, are only logged.
                LogUtils.debug(tag, "onPurchasesUpdated: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it requires
     * an Activity reference.
     */
    fun launchBillingFlow(activity: Activity, skuDetailsJson: String): Single<Boolean> {
        return Single.fromCallable {
            // The SkuDetails constructor parses the JSON; a parse failure becomes an error on the
            // returned Single and is logged by doOnError.
            val skuDetails = SkuDetails(skuDetailsJson)
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).apply {
                // A non-null pair means the purchase replaces an existing SKU: the pair is split
                // into the old SKU and its purchase token. Null means a plain purchase.
                getOldSku(skuDetails.sku)?.let { (sku, purchaseToken) ->
                    setOldSku(sku, purchaseToken)
                }
            }
        }.compose(RxTransformers.io()).map { builder ->
            val res = billingClient?.launchBillingFlow(activity, builder.build())
            LogUtils.debug(tag, "launchBillingFlow res: $res")
            // True only means the purchase flow was launched; the purchase itself arrives later
            // through onPurchasesUpdated. A missing client gives false.
            res != null && res.responseCode == BillingResponseCode.OK
        }.doOnError {
            LogUtils.error(tag, "launchBillingFlow", it)
        }
    }

    /** 消耗品のリストを取得する */
    protected abstract fun getConsumableSkuList(): List<String>

    /** 課金アイテムIDのリストを取得する（一度きり） */
    protected abstract fun getInAppProductsSkuList(): List<String>

    /** 課金アイテムIDのリストを取得する（サブスクリプション） */
    protected abstract fun getInAppSubscriptionsSkuList(): List<String>

    /** 公開鍵 */
    protected abstract fun getPurchaseVerificationBase64Key(): String

    /** 新しい課金アイテムのSkU Detailsのリストを受け取る */
    protected abstract fun onReceiveSkuDetails(skuDetails: List<SkuDetails>)

    /** 新しい購入のリストを受け取る */
    protected abstract fun onReceivePurchases(purchases: List<Purchase>)

    /** 「まだ処理中」ステータスである購入を受け取る */
    protected abstract fun onReceivePendingPurchase(purchase: Purchase)

    /** 消耗品の購入 */
    protected abstract fun applyConsumablePurchase(purchase: Purchase)

    /** 消耗品以外の購入 */
    protected abstract fun applyNonConsumablePurchase(purchase: Purchase)

    /** バージョンアップ、ダウングレード課金が必要な場合に現在のSkuと送付するトークンを返す */
    protected abstract fun getOldSku(sku: String): Pair<String, String>?
}
