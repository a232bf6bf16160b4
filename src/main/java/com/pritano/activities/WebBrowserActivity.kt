/*
 * Provides a base screen that hosts a WebView under a toolbar with a title and a back button, and
 * leaves the log tag, the title and what to load to subclasses. onCreate injects dependencies,
 * builds the layout, configures the WebView and its client, and only then calls load, so
 * subclasses can call loadHtml or loadUrl from there. When a page finishes, progress is hidden.
 * Error callbacks from the client go to overridable hooks that log under the subclass tag and then
 * hide progress.
 */
package com.pritano.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pritano.R
import com.pritano.models.DataViewModel
import com.pritano.utils.LogUtils
import com.pritano.utils.UIUtils
import javax.inject.Inject

abstract class WebBrowserActivity : BaseActivity() {

    @Inject
    lateinit var modelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so modelFactory is only read on first access, which has to come after the injection at
     * the start of onCreate; the ViewModel is scoped to this activity.
     */
    protected val dataViewModel: DataViewModel by lazy { ViewModelProvider(this, modelFactory)[DataViewModel::class.java] }
    private val screenName by lazy { getScreenTag() }

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before load, so modelFactory is set before
        // anything in this onCreate or in the subclass hooks can read dataViewModel.
        applicationComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_browser)

        val argBundle = intent?.getBundleExtra("EXTRA_ARGUMENTS")
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // A null or empty title hides the title view instead of showing blank text.
        getScreenTitle(argBundle).let {
            if (it.isNullOrEmpty()) {
                UIUtils.visibility(false, tvTitle)
            } else {
                tvTitle.text = it
            }
        }

        findViewById<View>(R.id.btn_toolbar_back).setOnClickListener { finish() }
        webView = findViewById<WebView>(R.id.webview).apply {
            // Scale 1, together with the wide viewport and overview mode, makes each page open
            // zoomed out to fit its content width.
            setInitialScale(1)
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    toggleProgress(false)
                }

                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    // The outer qualifier is needed because inside the client "this" is the
                    // WebViewClient, not the activity.
                    this@WebBrowserActivity.onReceivedHttpError("onReceivedHttpError: $errorResponse")
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    this@WebBrowserActivity.onReceivedError("onReceivedError: $error")
                }
            }
        }

        load(argBundle)
    }

    protected open fun onReceivedHttpError(errorText: String) {
        LogUtils.error(screenName, errorText)
        toggleProgress(false)
    }

    protected open fun onReceivedError(errorText: String) {
        LogUtils.error(screenName, errorText)
        toggleProgress(false)
    }

    abstract fun getScreenTag(): String
    abstract fun getScreenTitle(arguments: Bundle?): String?
    abstract fun load(arguments: Bundle?)

    protected fun loadHtml(html: String) {
        // Loads the string with no base URL and no history URL, so relative links in the HTML have
        // nothing to resolve against; it does nothing if called before the WebView is set.
        webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    protected fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }
}
