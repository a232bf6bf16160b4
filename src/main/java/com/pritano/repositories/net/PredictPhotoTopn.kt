/*
 * One ranked alternative in the prediction's topn list, with the same class, probability and risk
 * fields as the top result.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName

data class PredictPhotoTopn(
  @SerializedName("class") val class_name: String,
  @SerializedName("class_raw") val class_raw: String,
  @SerializedName("description") val description: String,
  @SerializedName("desease") val desease: String,
  @SerializedName("prob") val prob: Double,
  @SerializedName("risk_level") val risk_level: String
)
