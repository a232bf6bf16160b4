/*
 * Gson maps the JSON slug key onto id; the other keys match their property names.
 */
package com.pritano.repositories.net

import com.google.gson.annotations.SerializedName

data class Blog(
  @SerializedName("slug") val id: String,
  @SerializedName("image") val image: String,
  @SerializedName("title") val title: String,
  @SerializedName("favorite") val favorite: Boolean
)
