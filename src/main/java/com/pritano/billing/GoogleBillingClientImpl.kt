/*
 * Wraps the Google Play Billing client in an RxJava API and passes connection and purchase events
 * on to registered listeners. startConnection builds or reuses one BillingClient and connects it.
 * A successful setup notifies the state listeners and runs queryAllPurchases, which feeds
 * handlePurchases, and live purchase updates from onPurchasesUpdated reach the same method. Each
 * asynchronous Play call is wrapped in Single.create or Completable.create, and any non-OK
 * response code becomes an IllegalStateException. endConnection clears the Rx subscriptions and
 * nulls the client, so every call fails through requireBillingClient until startConnection runs
 * again.
 */
package com.pritano.billing

import android.app.Activity
import android.content.Context
import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.BillingPurchase
import com.pritano.billing.entities.toBillingProductDetails
import com.pritano.billing.entities.toBillingPurchase
import com.pritano.entities.ProductId
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The instance is both the PurchasesUpdatedListener passed to the builder and the
 * BillingClientStateListener passed to startConnection, so the library's callbacks land in this
 * class.
 */
@Singleton
class GoogleBillingClientImpl @Inject constructor(
    private val appContext: Context
) : GoogleBillingClient, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null before startConnection and after endConnection. Each wrapper reads it through
     * requireBillingClient, and the try/catch in each wrapper turns the resulting exception into
     * an Rx error.
     */
    private var billingClient: BillingClient? = null
    /**
     * Linked sets notify listeners in registration order and ignore a second add of the same
     * listener. Nothing in this class removes a listener.
     */
    private val stateListeners = linkedSetOf<GoogleBillingClient.StateListener>()
    private val purchaseListeners = linkedSetOf<GoogleBillingClient.PurchaseListener>()
    /**
     * Holds only the subscriptions made by queryAllPurchases. clear() in endConnection disposes
     * them and leaves the container usable after a later reconnect.
     */
    private val compositeDisposable = CompositeDisposable()

    private fun requireBillingClient() = billingClient ?: throw IllegalStateException("client is null")

    override fun addStateListener(listener: GoogleBillingClient.StateListener) {
        stateListeners.add(listener)
    }

    override fun addPurchaseListener(listener: GoogleBillingClient.PurchaseListener) {
        purchaseListeners.add(listener)
    }

    /**
     * A client that already exists is reused and only reconnected, so repeated calls never build a
     * second BillingClient.
     */
    override fun startConnection() {
        LogUtils.debug(TAG, "startConnection")
        if (billingClient == null) {
            instantiateAndConnectToPlayBillingService()
        } else {
            connectToPlayBillingService()
        }
    }

    override fun endConnection() {
        LogUtils.debug(TAG, "endConnection")
        compositeDisposable.clear()
        // runCatching swallows any exception from the library, so the reference below is always
        // dropped.
        runCatching { billingClient?.endConnection() }
        billingClient = null
    }

    private fun instantiateAndConnectToPlayBillingService() {
        // setListener(this) routes the library's purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToPlayBillingService()
    }

    /**
     * Returns false when there is no client or startConnection threw, and true otherwise. Callers
     * ignore the value. When the client is already ready, the private setup path runs at once
     * because no setup callback is awaited.
     */
    private fun connectToPlayBillingService(): Boolean {
        billingClient?.let { client ->
            LogUtils.debug(TAG, "connectToPlayBillingService, isReady=${client.isReady}")
            if (!client.isReady) {
                return runCatching {
                    client.startConnection(this)
                    true
                }.onFailure {
                    LogUtils.error(TAG, "connectToPlayBillingService", it)
                }.getOrDefault(false)
            }
            onBillingSetupFinished()
            return true
        }
        return false
    }

    /**
     * Only OK goes on to notify listeners and load purchases. Every other code is just logged, so
     * listeners never hear of a failed setup.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        when {
            responseCode == BillingResponseCode.OK -> {
                LogUtils.debug(TAG, "onBillingSetupFinished successfully")
                onBillingSetupFinished()
            }
            responseCode == BillingResponseCode.BILLING_UNAVAILABLE -> {
                LogUtils.debug(TAG, "onBillingSetupFinished unavailable: $billingResult")
            }
            else -> {
                LogUtils.debug(TAG, "onBillingSetupFinished: $billingResult")
            }
        }
    }

    /**
     * Reconnects at once, with no delay or retry limit. A successful attempt ends in
     * onBillingSetupFinished again.
     */
    override fun onBillingServiceDisconnected() {
        LogUtils.debug(TAG, "onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /**
     * Runs after every successful connection, including reconnects and repeated startConnection
     * calls. Listeners can therefore receive setup and purchase notifications more than once.
     */
    private fun onBillingSetupFinished() {
        stateListeners.forEach { it.onBillingSetupFinished() }
        queryAllPurchases()
    }

    /**
     * Builds one product entry per id, with the type taken from isSubscription, and sends them all
     * in one query. For example, ids [a (subscription), b] become [a SUBS, b INAPP]. A missing
     * client or a builder exception reaches the emitter through the catch.
     */
    private fun innerQueryProductDetails(productIds: List<ProductId>): Single<List<ProductDetails>> = Single.create { emitter ->
        try {
            val products = productIds.map { id ->
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(id.id)
                    .setProductType(
                        if (id.isSubscription) BillingClient.ProductType.SUBS
                        else BillingClient.ProductType.INAPP
                    )
                    .build()
            }

            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build()

            requireBillingClient().queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onSuccess(productDetailsList)
                } else {
                    emitter.onError(IllegalStateException("error - $billingResult"))
                }
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * Any detail whose conversion returns null is dropped, so the result can be shorter than
     * productIds.
     */
    override fun queryProductDetails(productIds: List<ProductId>): Single<List<BillingProductDetails>> {
        return innerQueryProductDetails(productIds)
            .map { list ->
                list.mapNotNull { it.toBillingProductDetails() }
            }
    }

    /**
     * Called with the INAPP or SUBS constant. An OK result emits the library's list, and any other
     * code emits an error.
     */
    private fun queryPurchase(productType: String): Single<List<Purchase>> = Single.create { emitter ->
        try {
            val queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(productType)
                .build()

            requireBillingClient().queryPurchasesAsync(queryPurchasesParams) { billingResult, purchaseList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onSuccess(purchaseList)
                } else {
                    emitter.onError(IllegalStateException("error - $billingResult"))
                }
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * Runs synchronously on the calling thread. SERVICE_DISCONNECTED starts a reconnect and
     * returns false, so that round loads only in-app purchases. Any exception, including a missing
     * client, also counts as unsupported.
     */
    private fun isSubscriptionsSupported(): Boolean {
        return try {
            val billingResult = requireBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            when (billingResult.responseCode) {
                BillingResponseCode.OK -> {
                    true
                }
                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    connectToPlayBillingService()
                    false
                }
                else -> {
                    LogUtils.error(TAG, "isSubscriptionSupported: $billingResult")
                    false
                }
            }
        } catch (e: Throwable) {
            false
        }
    }

    override fun verifyPurchase(signKey: String, purchase: BillingPurchase): Boolean {
        return VerifyPurchaseHelper.verifyPurchase(signKey, purchase.json, purchase.signature)
    }

    /**
     * Fetches fresh details for the one product before launching. The Single emits true only if
     * the flow was launched. The purchase itself arrives later through onPurchasesUpdated.
     */
    override fun launchBillingFlow(activity: Activity, productId: ProductId, oldSubscriptionToken: String?): Single<Boolean> {
        return innerQueryProductDetails(listOf(productId))
            .compose(RxTransformers.io())
            .map { productsList ->
                val details = productsList.find { it.productId == productId.id } ?: throw IllegalStateException("can't find product id: $productId")

                // Takes the first subscription offer. An in-app product has no subscription offers
                // and gets an empty token, which passes the check below, while a subscription with
                // no offers throws.
                val offerToken: String = details.subscriptionOfferDetails?.firstOrNull()?.offerToken.orEmpty()
                if (productId.isSubscription && offerToken.isEmpty()) {
                    throw IllegalStateException("offer token is empty for $productId")
                }

                val productDetailsParams = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(offerToken)
                    .build()

                val builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productDetailsParams))

                // The old purchase token is attached only for subscriptions, so it is ignored for
                // in-app products.
                if (productId.isSubscription && oldSubscriptionToken != null) {
                    builder.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldSubscriptionToken)
                            .build()
                    )
                }

                val billingResult = requireBillingClient().launchBillingFlow(activity, builder.build())
                // handle the result.
                return@map if (billingResult.responseCode != BillingResponseCode.OK) {
                    LogUtils.error(TAG, "launchBillingFlow id=$productId - $billingResult")
                    false
                } else {
                    true
                }
            }
            .doOnError {
                LogUtils.error(TAG, "launchBillingFlow", it)
            }
    }

    /**
     * A null list with OK is skipped. Other codes never reach the listeners.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                LogUtils.debug(TAG, "onPurchasesUpdated ok")
                if (purchases != null) {
                    handlePurchases(purchases)
                }
            }
            // Reloads all owned purchases so the listeners still receive the item that is already
            // owned.
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogUtils.debug(TAG, "onPurchasesUpdated ITEM_ALREADY_OWNED: $billingResult")
                queryAllPurchases()
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                LogUtils.debug(TAG, "onPurchasesUpdated: SERVICE_DISCONNECTED")
                connectToPlayBillingService()
            }
            BillingResponseCode.USER_CANCELED -> {
                LogUtils.debug(TAG, "onPurchasesUpdated: USER_CANCELED - $billingResult")
            }
            else -> {
                LogUtils.debug(TAG, "onPurchasesUpdated: $billingResult")
            }
        }
    }
    /**
     * zipWith waits for both queries and concatenates them, so 2 in-app purchases and 1
     * subscription give a list of 3. If either query fails, the error is only logged and no
     * partial list is delivered. isSubscriptionsSupported is evaluated when the chain is built,
     * before subscribeOn takes effect.
     */
    private fun queryAllPurchases() {
        queryPurchase(BillingClient.ProductType.INAPP)
            .zipWith(
                if (isSubscriptionsSupported()) queryPurchase(BillingClient.ProductType.SUBS) else Single.just(emptyList())
            ) { t1: List<Purchase>, t2: List<Purchase> ->
                t1 + t2
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { purchaseList ->
                    handlePurchases(purchaseList)
                },
                {
                    LogUtils.error(TAG, "queryAllPurchases", it)
                }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Returns early when no one listens, which skips the conversion. Purchases whose conversion
     * yields null are dropped, and every listener gets the same list.
     */
    internal fun handlePurchases(purchases: List<Purchase>) {
        if (purchaseListeners.isEmpty()) {
            return
        }
        val list = purchases.mapNotNull { p -> p.toBillingPurchase() }
        purchaseListeners.forEach { it.onPurchasesUpdated(list) }
    }

    /**
     * Nothing runs until the Completable is subscribed. It completes only on an OK result, and the
     * second callback argument is ignored.
     */
    override fun consumePurchase(purchaseToken: String): Completable = Completable.create { emitter ->
        try {
            LogUtils.debug(TAG, "consumePurchase token=$purchaseToken")

            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()

            requireBillingClient().consumeAsync(consumeParams) { billingResult, _ ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onComplete()
                } else {
                    emitter.onError(IllegalStateException("error - $billingResult"))
                }
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * Follows the same pattern as consumePurchase but acknowledges the purchase instead of
     * consuming it. Errors, including a missing client, surface through onError.
     */
    override fun acknowledgePurchase(purchaseToken: String): Completable = Completable.create { emitter ->
        try {
            LogUtils.debug(TAG, "acknowledgePurchase token=$purchaseToken")

            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            requireBillingClient().acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onComplete()
                } else {
                    emitter.onError(IllegalStateException("error - $billingResult"))
                }
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    companion object {
        private const val TAG = "BillingClientImpl"
    }
}
