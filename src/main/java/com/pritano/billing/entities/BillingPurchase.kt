package com.pritano.billing.entities

/**
 * Carries one purchase's details, including the raw JSON and signature, as copied by
 * toBillingPurchase.
 */
data class BillingPurchase(
  val productId: String,
  val state: BillingPurchaseState, // Purchase.purchaseState
  val orderId: String,
  val purchaseTime: Long,
  val purchaseToken: String,
  val isAutoRenewing: Boolean,
  val isAcknowledged: Boolean,
  val packageName: String,
  val json: String,
  val signature: String
)
