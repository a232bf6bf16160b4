/*
 * Retrofit endpoints that fetch the blog list, one blog's content and article content, each as a
 * one-shot Single.
 */
package com.pritano.repositories.net

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiService {

  @GET("/blog/{id}?combine=true")
  fun blogContent(@Path("id") id: String): Single<BlogContent>

  @GET("/blog")
  fun blogs(): Single<List<Blog>>

  /**
   * Because of encoded = true, Retrofit inserts the name as given, so callers must escape it
   * themselves.
   */
  @GET("/article/{name}?additional_content_only=true")
  fun shortArticleContent(@Path("name", encoded = true) name: String): Single<ShortArticleContent>

  @GET("/article/{name}?combine=true")
  fun articleContent(@Path("name", encoded = true) name: String): Single<ArticleContent>

}
