/*
 * Gson-mapped purchase record whose fields bind to the JSON keys named in SerializedName. It is
 * Serializable, so it can be passed through Java serialization.
 */
package com.pritano.repositories.db.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isAutoRenewing and json are nullable, so Gson leaves them null when their keys are missing.
 */
data class PurchaseJsonEntity(
    @SerializedName("purchaseState")
    val state: Int,
    @SerializedName("purchaseTime")
    val purchaseTime: Long,
    @SerializedName("purchaseToken")
    val purchaseToken: String,
    @SerializedName("autoRenewing")
    val isAutoRenewing: Boolean?,
    @SerializedName("acknowledged")
    val isAcknowledged: Boolean,
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("json")
    val json: String?
) : Serializable
