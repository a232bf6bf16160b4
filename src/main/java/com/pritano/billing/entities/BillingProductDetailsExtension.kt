/*
 * Converts Play product details, or a stored ProductDetailsEntity, into BillingProductDetails.
 */
package com.pritano.billing.entities

import com.pritano.entities.ProductDetailsEntity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

fun ProductDetails.toBillingProductDetails(): BillingProductDetails? {
  // In-app products take their price from the one-time offer and leave the billing period empty.
  // Subscriptions take price and billing period from the first pricing phase of the first offer. A
  // missing offer or phase yields Triple(0, "", "").
  val (priceAmountMicros, priceCurrencyCode, billingPeriod) =
      if (productType == BillingClient.ProductType.INAPP) {
        when (val details = oneTimePurchaseOfferDetails) {
          null -> Triple(0L, "", "")
          else -> Triple(
            details.priceAmountMicros,
            details.priceCurrencyCode,
            ""
          )
        }
      } else {
        when (
          val phase = subscriptionOfferDetails
            ?.firstOrNull()
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull()
        ) {
          null -> Triple(0L, "", "")
          else -> Triple(
            phase.priceAmountMicros,
            phase.priceCurrencyCode,
            phase.billingPeriod
          )
        }
      }
  
  // Zero micros or an empty currency means there is no usable price, so the result is null. For
  // example, a first phase priced at 0 returns null, while 1990000 micros in USD passes and means
  // 1.99.
  if (priceAmountMicros == 0L || priceCurrencyCode.isEmpty()) {
    return null
  }
  
  return BillingProductDetails(
    productId = productId,
    name = name,
    description = description,
    priceAmountMicros = priceAmountMicros,
    priceCurrencyCode = priceCurrencyCode,
    trialPeriod = "",
    billingPeriod = billingPeriod
  )
}

/**
 * Copies every field, trialPeriod included, and unwraps ProductId to its id string.
 */
fun ProductDetailsEntity.toBillingProductDetails(): BillingProductDetails {
  return BillingProductDetails(
    productId = productId.id,
    name = name,
    description = description,
    priceAmountMicros = priceAmountMicros,
    priceCurrencyCode = priceCurrencyCode,
    trialPeriod = trialPeriod,
    billingPeriod = billingPeriod
  )
}
