/*
 * Gives onboarding screens a shared lifecycle: injection on attach, inflation of the subclass
 * layout, view binding through setupUI and content filling through refreshUI. Content is shown at
 * once using the current remote configuration state. If that configuration is not yet activated,
 * the content is filled again when its activation event arrives. Images load through Glide, with
 * pbProgress shown while a remote image is pending and the subclass's default image used when it
 * fails.
 */
package com.pritano.fragments.onboarding

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.preferences.OnboardingPreferences
import com.pritano.preferences.RemoteConfig
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.pritano.utils.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

abstract class OnBoardingBaseFragment : BaseFragment() {

    companion object {
        const val TAG = "OnBoardingBaseFragment"
    }

    @Inject
    lateinit var navigationHelper: NavigationHelper

    @Inject
    protected lateinit var preferences: OnboardingPreferences

    @Inject
    protected lateinit var remoteConfig: RemoteConfig

    /**
     * The protected view fields are bound by subclasses in setupUI; any left unbound stays null,
     * and all uses go through safe calls.
     */
    protected var tvTitle: TextView? = null

    protected var tvText: TextView? = null

    protected var ivLogo: ImageView? = null

    protected var btNext: Button? = null

    protected var pbProgress: ProgressBar? = null

    /**
     * Held only while the view exists, so a late activation cannot refresh destroyed views.
     */
    private var refreshDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection here makes preferences and remoteConfig ready before onViewCreated reads them.
        applicationComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI must run first, because the movement method and refreshUI both act on the views
        // it binds.
        setupUI(view)
        tvText?.movementMethod = ScrollingMovementMethod()
        val isRemote = remoteConfig.isActivated
        refreshUI(isRemote)
        // If the configuration is already activated, this one refresh is enough; otherwise the
        // first activation event refreshes again with true.
        if (!isRemote) {
            refreshDisposable = remoteConfig.activationEventListener
                .compose(RxTransformers.io())
                .subscribe { refreshUI(true) }
        }
    }

    override fun onDestroyView() {
        // Released before super, so no refresh or image callback writes into views being torn
        // down.
        refreshDisposable?.dispose()
        cancelLoadImage()
        super.onDestroyView()
    }

    /**
     * The text is parsed as HTML, but hiding checks the raw string: "" gives GONE, while "<b></b>"
     * stays VISIBLE.
     */
    protected fun setText(view: TextView?, text: String, hideIfEmpty: Boolean = false) {
        view?.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (hideIfEmpty) {
            view?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun cancelLoadImage() {
        // Only ivLogo is cleared, not other views passed to loadImage.
        ivLogo?.let { Glide.with(this).clear(it) }
    }

    protected fun loadImage(imageView: ImageView?, url: String) {
        imageView?.apply {
            LogUtils.debug(TAG, "begin load image: $url")
            // Remote URLs get the progress bar and a failure fallback; other URLs, such as asset
            // paths, hide the bar and load with no listener.
            if (NetworkUtils.isRemoteUrl(url)) {
                pbProgress?.visibility = View.VISIBLE
                Glide.with(this@OnBoardingBaseFragment)
                    .load(Uri.parse(url))
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LogUtils.error(TAG, "loadImage failed: ", e)
                            pbProgress?.visibility = View.GONE
                            val defaultUrl = getDefaultImageUrl()
                            if (defaultUrl != null) {
                                // load default url
                                val fragment = this@OnBoardingBaseFragment
                                val view = this@apply
                                // The fallback request runs through a Completable composed with
                                // the main transformer and tied to compositeDisposable, so
                                // disposing that container first drops it.
                                Completable.fromRunnable {
                                    Glide.with(fragment)
                                        .load(Uri.parse(defaultUrl))
                                        .into(view)
                                }
                                    .compose(RxTransformers.main<Any>())
                                    .subscribe()
                                    .addTo(compositeDisposable)
                            }
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LogUtils.debug(TAG, "load image success: $url")
                            pbProgress?.visibility = View.GONE
                            return false
                        }
                    })
                    .into(this)
            } else {
                pbProgress?.visibility = View.GONE
                Glide.with(this@OnBoardingBaseFragment).load(Uri.parse(url)).into(this)
            }
        }
    }

    abstract fun getLayoutResId(): Int

    abstract fun setupUI(view: View)

    abstract fun refreshUI(isRemote: Boolean)

    abstract fun getDefaultImageUrl(): String?
}
