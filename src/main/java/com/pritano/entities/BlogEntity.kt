/*
 * Holds a blog post's summary data and favorite flag, without content.
 */
package com.pritano.entities

data class BlogEntity(
    val id: String,
    val title: String,
    val imageUrl: String,
    val favorite: Boolean,
)
