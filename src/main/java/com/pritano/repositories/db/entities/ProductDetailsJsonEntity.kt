/*
 * Gson-mapped product details with name, description, price in micros and currency code.
 * trialPeriod and billingPeriod are nullable, so their keys may be absent or null, and
 * billingPeriod is read from the subscriptionPeriod key.
 */
package com.pritano.repositories.db.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProductDetailsJsonEntity(
    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("price_amount_micros")
    val priceAmountMicros: Long,

    @SerializedName("price_currency_code")
    val priceCurrencyCode: String,

    @SerializedName("trialPeriod")
    val trialPeriod: String?,

    @SerializedName("subscriptionPeriod")
    val billingPeriod: String?
) : Serializable
