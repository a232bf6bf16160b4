/*
 * Holds one blog post's full data, including its content text.
 */
package com.pritano.entities

data class BlogDetailsEntity(
    val id: String,
    val title: String,
    val imageUrl: String,
    val content: String
)
