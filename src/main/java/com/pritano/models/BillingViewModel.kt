/*
 * Exposes billing operations to the UI by delegating each call to BillingRepository. It ties the
 * repository's data source connections to this ViewModel's lifetime.
 */
package com.pritano.models

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.pritano.entities.ProductId
import com.pritano.repositories.billing.BillingRepository
import javax.inject.Inject

class BillingViewModel @Inject constructor(
    private val repository: BillingRepository,
) : ViewModel() {

    interface Provider {
        fun provideBillingViewModel(): BillingViewModel
    }

    fun startDataSourceConnections() {
        repository.startDataSourceConnections()
    }

    fun getAllAvailableProducts() = repository.getAllAvailableProducts()

    fun getPendingPurchaseListener() = repository.getPendingPurchaseListener()

    fun getPurchasesInfo() = repository.getPurchasesInfo()

    /**
     * Both toggles drive one repository switch, passing true or false respectively.
     */
    fun enableProcessingSubscriptions() =
        repository.enableProcessingSubscriptionPurchases(true)

    fun disableProcessingSubscriptions() =
        repository.enableProcessingSubscriptionPurchases(false)

    fun makePurchase(activity: Activity, productId: ProductId) =
        repository.launchBillingFlow(activity, productId)

    /**
     * Ends the repository connections when the ViewModel is cleared, before the base cleanup runs.
     */
    override fun onCleared() {
        repository.endDataSourceConnections()
        super.onCleared()
    }
}
