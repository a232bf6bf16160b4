/*
 * Holds a store product's details and renders its micros price as currency code plus amount.
 */
package com.pritano.entities

import java.io.Serializable
import java.util.Locale

data class ProductDetailsEntity(
    val productId: ProductId,
    val name: String,
    val description: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val trialPeriod: String,
    val billingPeriod: String
) : Serializable {

    /**
     * Locale.US forces a dot separator; 4990000 micros in USD gives "USD 4.99".
     */
    val price: String
        get() = String.format(
            Locale.US,
            "%s %.2f",
            priceCurrencyCode,
            priceAmountMicros / 1000000.0
        )
}
