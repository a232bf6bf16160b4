/*
 * Connects the Google billing client to the app's purchase storage, registering for its setup and
 * purchase callbacks at construction. After setup, details for all ProductId values are queried
 * and saved. Each purchase update is filtered by state and signature and saved. Each verified
 * purchase is then acknowledged (subscriptions) or consumed (other products) before the purchase
 * manager applies it, while a set of in-flight tokens stops one purchase from being handled twice.
 */
package com.pritano.repositories.billing

import android.app.Activity
import com.pritano.billing.GoogleBillingClient
import com.pritano.billing.entities.BillingPurchase
import com.pritano.billing.entities.BillingPurchaseState
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.preferences.SubscribePreferences
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BillingRepositoryImpl @Inject constructor(
    private val billingClient: GoogleBillingClient,
    private val subscribePreferences: SubscribePreferences,
    private val purchaseManager: PurchaseManager
) : BillingRepository, GoogleBillingClient.StateListener,
    GoogleBillingClient.PurchaseListener {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Being a PublishSubject, it emits nothing to observers that subscribe after a pending
     * purchase was reported.
     */
    private val pendingPurchaseSubject = PublishSubject.create<String>()

    // Tokens of purchases whose acknowledge/consume request is currently in flight
    private val processingPurchaseTokens = mutableSetOf<String>()

    /**
     * Only decides whether an update with no verified purchases also processes cached purchases;
     * new purchases are saved and applied regardless.
     */
    private var processSubscriptionPurchases = true

    init {
        billingClient.addStateListener(this)
        billingClient.addPurchaseListener(this)
    }

    override fun startDataSourceConnections() {
        billingClient.startConnection()
    }

    override fun endDataSourceConnections() {
        billingClient.endConnection()
    }

    override fun enableProcessingSubscriptionPurchases(value: Boolean) {
        processSubscriptionPurchases = value
    }

    override fun getPendingPurchaseListener(): Observable<String> {
        return pendingPurchaseSubject
    }

    override fun getAllAvailableProducts(): Observable<List<ProductDetailsEntity>> {
        return purchaseManager.getAllProductDetails()
    }

    override fun getPurchasesInfo(): Single<String> {
        return purchaseManager.getPurchasesInfo()
    }

    override fun launchBillingFlow(activity: Activity, productId: ProductId): Single<Boolean> {
        // The stored last subscription token is passed to the client together with the requested
        // product.
        val subscriptionToken = subscribePreferences.lastSubscriptionToken
        return billingClient.launchBillingFlow(activity, productId, subscriptionToken)
    }

    override fun onBillingSetupFinished() {
        // Subscriptions and other products are queried separately; with two subscriptions among
        // five ProductId values, the queries get two and three products.
        val (subscriptionProducts, inAppProducts) = ProductId.values().partition { it.isSubscription }

        val querySubscriptions = billingClient.queryProductDetails(subscriptionProducts)
        val queryInApp = billingClient.queryProductDetails(inAppProducts)

        // Both results are combined into one list, subscription details first, and saved in one
        // call; an error from either query is only logged.
        querySubscriptions.zipWith(queryInApp) { l1, l2 -> l1 + l2 }
            .subscribeOn(Schedulers.io())
            // The billing callback arrives on the main thread, where Room refuses to write
            .observeOn(Schedulers.io())
            .subscribe({
                purchaseManager.saveProductDetails(it)
            }, {
                LogUtils.error(TAG, "queryProductDetails", it)
            }).addTo(compositeDisposable)
    }

    override fun onPurchasesUpdated(purchases: List<BillingPurchase>) {
        val validPurchases = mutableListOf<BillingPurchase>()
        // Only PURCHASED entries with a valid signature reach processing; pending ones are
        // announced and dropped, any other state is logged and ignored.
        purchases.forEach { purchase ->
            when (purchase.state) {
                BillingPurchaseState.PURCHASED -> {
                    if (billingClient.verifyPurchase(PURCHASE_SIGN_KEY, purchase)) {
                        validPurchases += purchase
                    } else {
                        LogUtils.error(TAG, "handle incorrect purchase = $purchase")
                    }
                }
                BillingPurchaseState.PENDING -> {
                    LogUtils.debug(TAG, "handlePurchases receive pending purchase = $purchase")
                    pendingPurchaseSubject.onNext(purchase.productId)
                }
                else -> {
                    LogUtils.error(TAG, "handlePurchases unknown state = $purchase")
                }
            }
        }
        // Runs even when nothing is valid, because an empty list is what lets cached purchases be
        // processed.
        processPurchases(validPurchases)
    }

    private fun processPurchases(purchases: List<BillingPurchase>) {
        LogUtils.debug(TAG, "processPurchases: $purchases")
        // Saving finishes on an io thread before any acknowledge or consume request starts; if
        // saving throws, no purchase is processed.
        Completable.fromCallable {
            purchaseManager.savePurchases(purchases)
            if (processSubscriptionPurchases && purchases.isEmpty()) {
                purchaseManager.processCachedPurchases()
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                purchases.forEach { purchase ->
                    processPurchase(purchase)
                }
            }, {
                LogUtils.error(TAG, "processPurchases", it)
            })
            .addTo(compositeDisposable)
    }

    private fun beginProcessPurchase(token: String) {
        processingPurchaseTokens += token
        LogUtils.debug(TAG, "beginProcessPurchase token=$token")
    }

    private fun endProcessPurchase(token: String) {
        processingPurchaseTokens -= token
        LogUtils.debug(TAG, "endProcessPurchase token=$token")
    }

    private fun processPurchase(purchase: BillingPurchase) {
        // Purchases whose product id matches no ProductId are ignored.
        val productId = ProductId.fromId(purchase.productId) ?: return

        val purchaseToken = purchase.purchaseToken

        // doOnSubscribe adds the token as soon as subscribe is called, so a repeated update for
        // that token is skipped until doFinally removes it; a failed request can thus be retried
        // later.
        if (purchaseToken in processingPurchaseTokens) {
            LogUtils.debug(TAG, "skip process purchase: $purchaseToken")
            return
        }

        if (productId.isSubscription) {
            // Already-acknowledged subscriptions are applied straight away on the current thread,
            // with no client request or token tracking.
            if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(purchaseToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnSubscribe { beginProcessPurchase(purchaseToken) }
                    .doFinally { endProcessPurchase(purchaseToken) }
                    .subscribe({
                        purchaseManager.applySubscriptionPurchase(purchase)
                    }, {
                        LogUtils.error(TAG, "acknowledgePurchase = $purchase", it)
                    }).addTo(compositeDisposable)
            } else {
                purchaseManager.applySubscriptionPurchase(purchase)
            }
        } else {
            // Non-subscription products are always consumed and applied only once consumption
            // succeeds; a failure is just logged.
            billingClient.consumePurchase(purchaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe { beginProcessPurchase(purchaseToken) }
                .doFinally { endProcessPurchase(purchaseToken) }
                .subscribe({
                    purchaseManager.applyInAppPurchase(purchase)
                }, {
                    LogUtils.error(TAG, "consumePurchase = $purchase", it)
                }).addTo(compositeDisposable)
        }
    }

    companion object {
        private const val TAG = "BillingRepository"

        /**
         * Key passed to verifyPurchase to check the signature of each PURCHASED entry.
         */
        private const val PURCHASE_SIGN_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhkVvIKCI1uUp5Fw+OYtjNDEwt5vkVDvTDxZ6OjiK7/8FyiGNuEtacnz2/3ihPl4ex3zbZYg1DSt5QcN2IooN65xn8Uk8I8YcffOyXvzjQ2CL5YTIAA0L0YKm9bO387QlKT8zZnxAel/X4urJ+vhbcvhOFO94ggVEwO3LWYyCSlPzkL4CA7ycXW8ktlrpR2/LTVS6qpigoy63u+fQr/oz38Sc0HmYIVqZ7+P+EbOai8wRQXbQv4F069o5P4CiboX2w51gZXAX9d7popV6H1cpvZQOoaYlpqfAc1j73cOhAymeiOcAP3n9n4TppKQDmysNNkUyhjOToj3PiTJoxmUxJQIDAQAB"

    }
}
