/*
 * Maps Play purchases to BillingPurchase, translating the raw state code.
 */
package com.pritano.billing.entities

import com.android.billingclient.api.Purchase

/**
 * Matches Play's codes (1 purchased, 2 pending), not BillingPurchaseState.value, whose numbers
 * differ.
 */
fun Int.toBillingPurchaseState(): BillingPurchaseState {
    return when (this) {
        1 -> BillingPurchaseState.PURCHASED
        2 -> BillingPurchaseState.PENDING
        else -> BillingPurchaseState.UNSPECIFIED
    }
}

fun Purchase.toBillingPurchase(): BillingPurchase? {
    val state = purchaseState.toBillingPurchaseState()
    // Keeps only the first product id and returns null when there are none; a null orderId becomes
    // "".
    return BillingPurchase(
        products.firstOrNull() ?: return null,
        state,
        orderId ?: "",
        purchaseTime,
        purchaseToken,
        isAutoRenewing(),
        isAcknowledged(),
        packageName,
        originalJson,
        signature
    )
}
