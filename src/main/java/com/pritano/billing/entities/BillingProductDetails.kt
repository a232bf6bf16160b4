/*
 * Holds one product's display text and price in micros, with periods as plain strings.
 */
package com.pritano.billing.entities

data class BillingProductDetails(
    val productId: String,
    val name: String,
    val description: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val trialPeriod: String,
    val billingPeriod: String,
)
