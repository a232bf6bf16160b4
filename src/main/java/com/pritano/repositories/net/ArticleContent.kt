/*
 * Holds the html string that the combined article endpoint returns.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName

data class ArticleContent(

  @SerializedName("html") val html: String
)
