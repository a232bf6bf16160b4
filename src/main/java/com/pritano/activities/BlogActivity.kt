/*
 * Shows a blog post's HTML in the inherited browser view under the fixed blog title; the id in the
 * extras picks the content, which is loaded with the progress overlay, and failures are logged and
 * shown as a toast.
 */
package com.pritano.activities

import android.os.Bundle
import com.pritano.R
import com.pritano.dialogs.CustomToast
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils

/**
 * A blog post, loaded by its EXTRA_BLOG_ID.
 */
class BlogActivity : WebBrowserActivity() {

    override fun getScreenTag() = "BlogActivity"

    override fun getScreenTitle(arguments: Bundle?): String? = getString(R.string.blog)

    override fun load(arguments: Bundle?) {
        // Without an id nothing is loaded.
        val id = arguments?.getString("EXTRA_BLOG_ID") ?: return
        // The empty error handler in subscribe stops the error from going on to RxJavaPlugins
        // after doOnError has reported it.
        dataViewModel.getBlogContent(id)
            .compose(RxTransformers.io())
            .compose(RxTransformers.progress(progress = this))
            .doOnError {
                LogUtils.error(getScreenTag(), "getBlogContent[$id]", it)
                CustomToast.show(it)
            }
            .subscribe({ html -> loadHtml(html) }, {})
            .addTo(compositeDisposable)
    }
}
