/*
 * Holds a photo prediction response that Gson parses: the top class, its probabilities, image
 * links and a list of ranked alternatives. The riskLevel property turns the free-text risk_level
 * into one of three integer constants that callers can compare.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class PredictPhotoResult(
  @SerializedName("atlas_page_link") val atlas_page_link: String?,
  @SerializedName("check_cx") val check_cx: Int,
  @SerializedName("check_cy") val check_cy: Int,
  @SerializedName("check_cz") val check_cz: Int,
  @SerializedName("check_datetime") val check_datetime: String,
  @SerializedName("class") val class_name: String,
  @SerializedName("class_raw") val class_raw: String,
  @SerializedName("colored_s3_url") val colored_s3_url: String,
  @SerializedName("description") val description: String,
  @SerializedName("desease") val desease: String,
  @SerializedName("high_risk_prob") val high_risk_prob: Double,
  @SerializedName("image_url") val image_url: String,
  @SerializedName("masked_s3_url") val masked_s3_url: String,
  @SerializedName("patient_id") val patient_id: String,
  @SerializedName("prob") val prob: Double,
  @SerializedName("risk_level") val risk_level: String,
  @SerializedName("s3_url") val s3_url: String,
  @SerializedName("short_recommendation") val short_recommendation: String,
  @SerializedName("topn") val topn: List<PredictPhotoTopn>
) {

  companion object {
    const val RISK_LEVEL_LOW = 1
    const val RISK_LEVEL_MEDIUM = 2
    const val RISK_LEVEL_HIGH = 3
  }

  /**
   * Matching ignores case under Locale.ROOT, so "High" yields 3, while "low", an empty string or
   * any unknown text all fall back to 1.
   */
  val riskLevel: Int
    get() {
      return when (risk_level.lowercase(Locale.ROOT)) {
        "medium" -> RISK_LEVEL_MEDIUM
        "high" -> RISK_LEVEL_HIGH
        else -> RISK_LEVEL_LOW
      }
    }
}
