/*
 * Loads the blog list and single blog bodies from ApiService and keeps each in a CacheItem with a
 * one-hour lifetime. On a cache hit it returns Single.just and makes no request.
 */
package com.pritano.repositories

import com.pritano.entities.BlogEntity
import com.pritano.helpers.CacheItem
import com.pritano.helpers.HtmlFormatter
import com.pritano.repositories.net.ApiService
import com.pritano.repositories.net.toBlogEntity
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BlogRepository @Inject constructor(
    private val apiService: ApiService,
) {
    private val blogsCache = CacheItem<List<BlogEntity>>(BLOG_LIFE_TIME)
    private val blogContentCacheMap = hashMapOf<String, CacheItem<String>>()

    /**
     * doOnSuccess comes before onErrorReturnItem, so a failed request yields an empty list that is
     * not cached, and the next call retries. An empty list that the API returns successfully is
     * cached.
     */
    fun getAllBlogs(): Single<List<BlogEntity>> {
        val cached = blogsCache.get()
        return when {
            cached != null -> Single.just(cached)
            else -> apiService.blogs()
                .map { list -> list.map { it.toBlogEntity() } }
                .doOnSuccess { blogsCache.put(it) }
                .onErrorReturnItem(emptyList())
        }
    }

    /**
     * Unlike articles, content gets no banner and errors reach the subscriber; once created, a
     * per-id CacheItem is reused.
     */
    fun getBlogContent(id: String): Single<String> {
        val cached = blogContentCacheMap[id]?.get()
        return when {
            cached != null -> Single.just(cached)
            else -> apiService.blogContent(id)
                .map { HtmlFormatter.format(it.html) }
                .doOnSuccess { content ->
                    val cache =
                        blogContentCacheMap[id] ?: CacheItem<String>(BLOG_CONTENT_LIFE_TIME)
                    cache.put(content)
                    blogContentCacheMap[id] = cache
                }
        }
    }

    companion object {
        private val BLOG_LIFE_TIME = TimeUnit.HOURS.toMillis(1)
        private val BLOG_CONTENT_LIFE_TIME = TimeUnit.HOURS.toMillis(1)
    }
}
