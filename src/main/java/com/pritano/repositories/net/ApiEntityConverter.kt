/*
 * Converts a network Blog into the app's BlogEntity by passing its fields positionally.
 */
package com.pritano.repositories.net

import com.pritano.entities.BlogEntity

fun Blog.toBlogEntity(): BlogEntity {
  return BlogEntity(
    id, title, image, favorite
  )
}
