/*
 * Gson model that maps a response's additional_content field to an HTML string.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName

data class ShortArticleContent(
    @SerializedName("additional_content")
    val html: String
)
