/*
 * Gson model of a photo validation response, mapping the class, isgood and prob JSON keys to
 * differently named properties.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName

data class ValidatePhotoResult(
    @SerializedName("class")
    val class_name: String,
    @SerializedName("isgood")
    val is_good: Boolean,
    @SerializedName("prob")
    val prob: Double
)
