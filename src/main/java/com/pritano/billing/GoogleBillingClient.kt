/*
 * Declares the billing operations the app relies on: connecting, registering listeners for setup
 * completion and purchase updates, querying product details, launching a purchase flow, checking a
 * purchase against a signing key, and consuming or acknowledging purchases by token. Asynchronous
 * results come back as RxJava Single or Completable, while verifyPurchase answers synchronously.
 * The listeners are fun interfaces, so callers can pass lambdas.
 */
package com.pritano.billing

import android.app.Activity
import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.BillingPurchase
import com.pritano.entities.ProductId
import io.reactivex.Completable
import io.reactivex.Single

interface GoogleBillingClient {
    fun interface PurchaseListener {
        fun onPurchasesUpdated(purchases: List<BillingPurchase>)
    }
    fun interface StateListener {
        fun onBillingSetupFinished()
    }
    fun startConnection()
    fun endConnection()
    fun addStateListener(listener: StateListener)
    fun addPurchaseListener(listener: PurchaseListener)
    fun queryProductDetails(productIds: List<ProductId>): Single<List<BillingProductDetails>>
    fun launchBillingFlow(
        activity: Activity,
        productId: ProductId,
        oldSubscriptionToken: String?
    ): Single<Boolean>
    fun verifyPurchase(
        signKey: String,
        purchase: BillingPurchase
    ): Boolean
    fun consumePurchase(purchaseToken: String): Completable
    fun acknowledgePurchase(purchaseToken: String): Completable
}
