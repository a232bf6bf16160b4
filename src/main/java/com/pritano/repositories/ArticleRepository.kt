/*
 * Fetches article HTML by name in a full and a short variant, formats it, and caches the result
 * per name. On a cache hit it returns Single.just and makes no request. On a miss it returns the
 * request chain, and the cache is filled only when that request succeeds.
 */
package com.pritano.repositories

import com.pritano.helpers.CacheItem
import com.pritano.helpers.HtmlFormatter
import com.pritano.preferences.OfferPreferences
import com.pritano.repositories.net.ApiService
import io.reactivex.Single
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ArticleRepository @Inject constructor(
    private val apiService: ApiService,
    private val offerPreferences: OfferPreferences
) {
    /**
     * Full and short content use separate maps, so the same name can hold both, each CacheItem
     * made with a one-hour lifetime in milliseconds.
     */
    private val articlesCacheMap = HashMap<String, CacheItem<String>>()
    private val shortArticlesCacheMap = HashMap<String, CacheItem<String>>()

    /**
     * The banner flag is read on each fetch, and the banner goes in before format so its markup is
     * formatted too. Cached content keeps whatever banner state it was fetched with.
     */
    private fun formatArticleContent(html: String): String {
        var formatterHtml = html
        when (offerPreferences.isEnabledArticleBanner) {
            true -> {
                formatterHtml = HtmlFormatter.addBanner(
                    html,
                    offerPreferences.articleBannerImageUrl
                )
            }
            false -> {}
        }
        return HtmlFormatter.format(formatterHtml)
    }

    fun getArticleContent(name: String): Single<String> {
        // The cache is checked when this method is called, not when the returned Single is
        // subscribed.
        val cached = articlesCacheMap[name]?.get()
        return when {
            cached != null -> Single.just(cached)
            else -> apiService.articleContent(name)
                .map { formatArticleContent(it.html) }
                .doOnSuccess { content ->
                    val cache = articlesCacheMap[name] ?: CacheItem(ARTICLE_LIFE_TIME)
                    // An existing CacheItem for the name is refilled rather than replaced; a
                    // failed request skips doOnSuccess and caches nothing.
                    cache.put(content)
                    articlesCacheMap[name] = cache
                }
        }
    }

    fun getShortArticleContent(name: String): Single<String> {
        val cached = shortArticlesCacheMap[name]?.get()
        return when {
            cached != null -> Single.just(cached)
            else -> apiService.shortArticleContent(name)
                .map { formatArticleContent(it.html) }
                .doOnSuccess { content ->
                    val cache = shortArticlesCacheMap[name] ?: CacheItem(SHORT_ARTICLE_LIFE_TIME)
                    cache.put(content)
                    shortArticlesCacheMap[name] = cache
                }
        }
    }

    companion object {
        private val ARTICLE_LIFE_TIME = TimeUnit.HOURS.toMillis(1)
        private val SHORT_ARTICLE_LIFE_TIME = TimeUnit.HOURS.toMillis(1)
    }
}
