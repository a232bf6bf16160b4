/*
 * Tests BlogRepository's caching against an in-memory ApiService that counts its calls and can be
 * switched to fail. Time moves only through ShadowSystemClock. The list test shows that an error
 * yields an empty list that is not cached, while a good answer is kept for an hour. The page test
 * shows that pages are cached per id and wrapped in a text-container div, and that errors reach
 * the caller.
 */
package com.pritano.blog

import com.pritano.repositories.BlogRepository
import com.pritano.repositories.net.ApiService
import com.pritano.repositories.net.ArticleContent
import com.pritano.repositories.net.Blog
import com.pritano.repositories.net.BlogContent
import com.pritano.repositories.net.ShortArticleContent
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.IOException
import java.time.Duration

// CacheItem (com.pritano.helpers) is instrumented, so its clock is Robolectric's and the test moves it.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.pritano.helpers"])
class BlogRepositoryTest {

    /** The back end as the repository sees it: counts the calls, fails while [down]. */
    private class Api : ApiService {
        var down = false
        var listCalls = 0
        var pageCalls = 0
        /**
         * Single.defer runs its block on every subscription, so listCalls counts real fetches and
         * down is read at fetch time, not when blogs() is called.
         */
        override fun blogs(): Single<List<Blog>> = Single.defer {
            listCalls++
            if (down) Single.error(IOException("down")) else Single.just(listOf(Blog("sun-safety", "", "Sun safety", true)))
        }
        override fun blogContent(id: String): Single<BlogContent> = Single.defer {
            pageCalls++
            if (down) Single.error(IOException("down")) else Single.just(BlogContent("<p>$id</p>\r\n<p>end</p>"))
        }
        override fun shortArticleContent(name: String): Single<ShortArticleContent> = throw UnsupportedOperationException()
        override fun articleContent(name: String): Single<ArticleContent> = throw UnsupportedOperationException()
    }

    @Test
    fun theListIsCachedForAnHourAndAnErrorGivesAnEmptyListThatIsNotCached() {
        val api = Api()
        val repository = BlogRepository(api)
        api.down = true
        assertEquals(emptyList<Any>(), repository.getAllBlogs().blockingGet())
        api.down = false
        assertEquals(listOf("sun-safety"), repository.getAllBlogs().blockingGet().map { it.id })
        // 59 minutes after the good fetch the cached list still answers although the api is down:
        // still 2 calls, the failed one and the good one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59))
        api.down = true
        assertEquals(listOf("sun-safety"), repository.getAllBlogs().blockingGet().map { it.id })
        assertEquals(2, api.listCalls)
        // At 60 minutes the entry has expired, so a third call is made, and with the api down it
        // returns an empty list.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        assertEquals(emptyList<Any>(), repository.getAllBlogs().blockingGet())
        assertEquals(3, api.listCalls)
    }

    @Test
    fun aBlogPageIsFormattedAndCachedPerIdAndItsErrorReachesTheCaller() {
        val api = Api()
        val repository = BlogRepository(api)
        api.down = true
        repository.getBlogContent("a").test().assertError(IOException::class.java)
        api.down = false
        val page = repository.getBlogContent("a").blockingGet()
        // The \r\n between the two paragraphs becomes </br>, and the body is wrapped in the
        // text-container div.
        assertTrue(page.contains("<div class=\"text-container\"><p>a</p></br><p>end</p></div>"))
        assertEquals(page, repository.getBlogContent("a").blockingGet())
        repository.getBlogContent("b").blockingGet()
        // Three calls: the failed a, the good a and b, since the repeat of a came from the cache;
        // after an hour a fourth call fetches a again.
        assertEquals(3, api.pageCalls)
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        repository.getBlogContent("a").blockingGet()
        assertEquals(4, api.pageCalls)
    }
}
