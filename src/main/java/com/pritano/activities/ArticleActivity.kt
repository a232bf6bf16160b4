/*
 * Shows an article's HTML in the inherited browser view. The name in the extras picks both the
 * title and the content, the content stream runs through the io and progress transformers with
 * this activity as progress provider, and failures are logged and shown as a toast.
 */
package com.pritano.activities

import android.os.Bundle
import com.pritano.dialogs.CustomToast
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils

/**
 * An article by its EXTRA_ARTICLE_NAME, the short version when EXTRA_SHORT_ARTICLE is true.
 */
class ArticleActivity : WebBrowserActivity() {

    override fun getScreenTag() = "ArticleActivity"

    override fun getScreenTitle(arguments: Bundle?): String? = arguments?.getString("EXTRA_ARTICLE_NAME")

    override fun load(arguments: Bundle?) {
        // Without a name nothing is loaded and the page stays empty.
        val name = arguments?.getString("EXTRA_ARTICLE_NAME") ?: return
        val content = if (arguments.getBoolean("EXTRA_SHORT_ARTICLE", false)) {
            dataViewModel.getShortArticleContent(name)
        } else {
            dataViewModel.getArticleContent(name)
        }
        // The empty error handler in subscribe is needed because doOnError already reported the
        // failure; without it the error would go on to RxJavaPlugins.
        content
            .compose(RxTransformers.io())
            .compose(RxTransformers.progress(progress = this))
            .doOnError {
                LogUtils.error(getScreenTag(), "getArticleContent[$name]", it)
                CustomToast.show(it)
            }
            .subscribe({ html -> loadHtml(html) }, {})
            .addTo(compositeDisposable)
    }
}
