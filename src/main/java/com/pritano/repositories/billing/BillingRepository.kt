/*
 * Declares the billing operations the app uses: store connection, product listing, purchase info,
 * pending-purchase notices and starting a purchase.
 */
package com.pritano.repositories.billing

import android.app.Activity
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import io.reactivex.Observable
import io.reactivex.Single

interface BillingRepository {
    fun startDataSourceConnections()

    fun endDataSourceConnections()
    fun enableProcessingSubscriptionPurchases(value: Boolean)

    /**
     * Emits product ids of pending purchases.
     */
    fun getPendingPurchaseListener(): Observable<String>

    fun getAllAvailableProducts(): Observable<List<ProductDetailsEntity>>

    fun getPurchasesInfo(): Single<String>

    fun launchBillingFlow(activity: Activity, productId: ProductId): Single<Boolean>
}
