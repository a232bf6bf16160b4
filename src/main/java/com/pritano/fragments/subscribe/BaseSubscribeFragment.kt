/*
 * Shows a purchase screen that lists billing products, split into one-off products and
 * subscriptions, and starts a purchase when the user picks one. onViewCreated binds the views,
 * then subscribes to the billing view model's product list, to a preferences stream of
 * subscription changes and to pending purchases. Clicks from either list or the continue button go
 * through one throttled subject before makePurchase runs. Subclasses supply the texts and the
 * product filter, and may replace the subscriptions adapter, the layout manager and the close
 * behaviour; a completed purchase leads to the result preview, the dashboard or back.
 */
package com.pritano.fragments.subscribe

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritano.R
import com.pritano.adapters.SubscriptionsRecyclerViewAdapter
import com.pritano.dialogs.CustomAlertDialog
import com.pritano.dialogs.CustomToast
import com.pritano.entities.ProductDetailsEntity
import com.pritano.entities.ProductId
import com.pritano.fragments.base.BaseFragment
import com.pritano.preferences.SubscribePreferences
import com.pritano.rx.RxTransformers
import com.pritano.rx.addTo
import com.pritano.utils.LogUtils
import com.pritano.utils.NetworkUtils
import com.pritano.utils.UIUtils
import com.pritano.views.GalleryView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

abstract class BaseSubscribeFragment : BaseFragment() {

    @Inject
    lateinit var subscribePreferences: SubscribePreferences

    /**
     * Views shared with subclasses are assigned in initViews and stay null until onViewCreated has
     * run.
     */
    protected var btContinue: Button? = null
    protected var galleryView: GalleryView? = null
    protected var tvChooseProductTitle: TextView? = null
    protected var tvChooseSubscriptionTitle: TextView? = null
    /**
     * Read from "EXTRA_PRODUCT_ID" in onCreate; while set, it suppresses the empty-list error and
     * makes the first product list buy the matching product.
     */
    private var argProductId: String? = null

    private var ivClose: View? = null
    private var tvTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var rvProducts: RecyclerView? = null
    private var rvSubscriptions: RecyclerView? = null
    private var tvDescription: TextView? = null
    /**
     * Kept so a later non-empty list can dismiss the dialog and so a second dialog is not opened
     * over it.
     */
    private var errorDialog: Dialog? = null

    /**
     * Lazy so requireContext is called only when setupViews first uses the adapter, after the
     * fragment is attached.
     */
    private val productsAdapter by lazy { provideProductsAdapter() }
    /**
     * The click listener is attached here so that an overridden provideSubscriptionsAdapter still
     * routes clicks into onProductClicked.
     */
    private val subsAdapter by lazy { provideSubscriptionsAdapter().also { it.setListItemClickListener { item, _ -> onProductClicked(item) } } }
    private val productClickSubject = PublishSubject.create<ProductDetailsEntity>()
    /**
     * Set only after makePurchase reports a launched flow; from then on, a pending purchase counts
     * as completion.
     */
    private var subscriptionLaunched: Boolean = false

    /**
     * These three are held apart from compositeDisposable and are disposed explicitly in
     * onDestroyView.
     */
    private var subsListenerDisposable: Disposable? = null
    private var pendingPurchaseListenerDisposable: Disposable? = null
    private var productClickDisposable: Disposable? = null

    protected abstract val title: String

    protected abstract val subTitle: String

    protected abstract val description: String

    protected abstract val buttonText: String

    /**
     * In seconds; zero or a negative value leaves the close button visible from the start.
     */
    protected open val showCloseButtonTimeout = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must come before onViewCreated reads subscribePreferences.
        applicationComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            argProductId = getString("EXTRA_PRODUCT_ID")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_subscribe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        setupViews()

        // Each emission of the product list runs showSubscriptions again, refreshing both lists
        // and the error dialog.
        billingViewModel.getAllAvailableProducts()
            .compose(RxTransformers.io())
            .subscribe(::showSubscriptions)
            .addTo(compositeDisposable)

        // Any emission of a subscription change is treated as a finished purchase and leads away
        // from this screen.
        subsListenerDisposable = subscribePreferences.changeSubscriptionListener
            .compose(RxTransformers.io())
            .doOnNext { onPurchaseCompleted() }
            .subscribe()

        pendingPurchaseListenerDisposable = billingViewModel.getPendingPurchaseListener()
            .compose(RxTransformers.io())
            .doOnNext {
                // The toast names the pending product's title; leaving the screen happens only if
                // a purchase was launched from here.
                CustomToast.show(getString(R.string.waiting_pending_purchase, getString(ProductId.getTitleResId(it))), Toast.LENGTH_LONG)
                if (subscriptionLaunched) {
                    onPurchaseCompleted()
                }
            }
            .subscribe()

        // throttleFirst keeps the first click and drops any others within 1000 ms, so taps at 0 ms
        // and 400 ms start one purchase. observeOn moves makePurchase onto the main thread, where
        // it uses requireContext and requireActivity.
        productClickDisposable = productClickSubject
            .throttleFirst(1000, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { makePurchase(it) }
        // Both calls run after the listeners above are subscribed.
        billingViewModel.enableProcessingSubscriptions()
        billingViewModel.startDataSourceConnections()
    }

    override fun onDestroyView() {
        subsListenerDisposable?.dispose()
        pendingPurchaseListenerDisposable?.dispose()
        productClickDisposable?.dispose()
        super.onDestroyView()
    }

    private fun initViews(view: View) {
        with(view) {
            ivClose = findViewById(R.id.iv_close)
            tvTitle = findViewById(R.id.tv_title)
            tvSubTitle = findViewById(R.id.tv_subtitle)
            galleryView = findViewById(R.id.gv_subscribe)
            tvChooseProductTitle = findViewById(R.id.tv_products_title)
            rvProducts = findViewById(R.id.rv_products)
            tvChooseSubscriptionTitle = findViewById(R.id.tv_subs_title)
            rvSubscriptions = findViewById(R.id.rv_subs)
            tvDescription = findViewById(R.id.tv_description)
            btContinue = findViewById(R.id.btn_subscribe)
        }
    }

    /**
     * Returns false when there are no arguments or the key is absent.
     */
    protected fun fromOnboarding() = arguments?.getBoolean("EXTRA_FROM_ONBOARDING", false) ?: false

    private fun provideProductsAdapter() =
        SubscriptionsRecyclerViewAdapter(requireContext(), emptyList()).apply {
            setListItemClickListener { item, _ ->
                onProductClicked(item)
            }
        }

    protected open fun provideSubscriptionsAdapter() =
        SubscriptionsRecyclerViewAdapter(requireContext(), emptyList())

    protected open fun provideSubscriptionsLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    /**
     * By default, the close-button delay applies only when the screen was opened from onboarding.
     */
    protected open fun checkCloseButtonTimeout() = fromOnboarding()

    protected open fun setupViews() {
        tvTitle?.text = title
        tvSubTitle?.text = subTitle

        tvDescription?.text = description

        btContinue?.text = buttonText
        btContinue?.setOnClickListener {
            // Continue buys the first item of the subscriptions adapter, and does nothing if
            // getItem returns null.
            subsAdapter.getItem(0)?.apply { onProductClicked(this) }
        }

        ivClose?.setOnClickListener { onCloseClick() }

        galleryView?.apply {
            setItemTextColor(R.color.white)
            setDotResource(R.drawable.white_dot)
            setItems(
                listOf(
                    GalleryView.Item(R.drawable.ic_subscribe_item_1, R.string.subscribe_slider_text1),
                    GalleryView.Item(R.drawable.ic_subscribe_item_2, R.string.subscribe_slider_text2),
                    GalleryView.Item(R.drawable.ic_subscribe_item_3, R.string.subscribe_slider_text3)
                )
            )
        }

        rvProducts?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = productsAdapter
            isNestedScrollingEnabled = false
        }

        rvSubscriptions?.apply {
            layoutManager = provideSubscriptionsLayoutManager()
            adapter = subsAdapter
            isNestedScrollingEnabled = false
        }

        // The close button stays hidden until the timeout has passed
        val timeout = showCloseButtonTimeout
        // For example, from onboarding with a timeout of 5, the close icon turns invisible on
        // subscribe and visible 5 seconds later.
        if (checkCloseButtonTimeout() && timeout > 0) {
            Completable.complete().delay(timeout.toLong(), TimeUnit.SECONDS)
                .compose(RxTransformers.io<Any>())
                .doOnSubscribe { ivClose?.visibility = View.INVISIBLE }
                .doOnComplete { ivClose?.visibility = View.VISIBLE }
                .subscribe()
                .addTo(compositeDisposable)
        }
    }

    protected open fun showSubscriptions(allSubscriptions: List<ProductDetailsEntity>) {
        // Items are split by productId.isSubscription; the subclass filter runs first.
        val items = filterSubscriptions(allSubscriptions)
        val subscriptions = mutableListOf<ProductDetailsEntity>()
        val products = mutableListOf<ProductDetailsEntity>()
        items.forEach {
            if (it.productId.isSubscription) {
                subscriptions.add(it)
            } else {
                products.add(it)
            }
        }

        productsAdapter.updateItems(products)
        UIUtils.visibility(!products.isEmpty(), tvChooseProductTitle)

        subsAdapter.updateItems(subscriptions)
        UIUtils.visibility(!subscriptions.isEmpty(), tvChooseSubscriptionTitle)

        // Description and button are hidden when their text is empty.
        UIUtils.visibility(tvDescription?.text?.isNotEmpty() == true, tvDescription)
        UIUtils.visibility(btContinue?.text?.isNotEmpty() == true, btContinue)
        val errorShowing = errorDialog?.isShowing == true

        // The error appears only when both lists are empty, no product was requested by argument
        // and no error dialog is showing. Its OK button leaves through finish.
        if (products.isEmpty() && subscriptions.isEmpty() && argProductId == null && !errorShowing) {
            LogUtils.debug(TAG, "show error about empty subscriptions")
            errorDialog = CustomAlertDialog.Builder(requireContext())
                .message(R.string.subscriptions_not_found)
                .cancelButton(R.string.ok) {
                    it.dismiss()
                    finish()
                }
                .show()
        } else if (errorShowing && (!products.isEmpty() || !subscriptions.isEmpty())) {
            LogUtils.debug(TAG, "dismiss error about empty subscriptions")
            errorDialog?.dismiss()
        }

        if (argProductId != null) {
            // The search uses the unfiltered list, so a requested product can be bought even if
            // filterSubscriptions removed it. The argument is cleared whether or not a match was
            // found, so later refreshes don't buy again.
            allSubscriptions.find { it.productId.id == argProductId }?.run {
                onProductClicked(this)
            }
            argProductId = null
        }
    }

    protected abstract fun filterSubscriptions(subscriptions: List<ProductDetailsEntity>): List<ProductDetailsEntity>

    protected fun onProductClicked(productDetails: ProductDetailsEntity) {
        productClickSubject.onNext(productDetails)
    }

    internal fun makePurchase(productDetails: ProductDetailsEntity) {
        // Offline, only the alert is shown, and billing is not called.
        if (!NetworkUtils.isNetworkAvailable()) {
            UIUtils.showNoNetworkAlert(requireContext())
            return
        }
        billingViewModel.makePurchase(requireActivity(), productDetails.productId)
            .subscribe({
                // A result of true means the billing flow started: the flag is set and the launch
                // is recorded in preferences. A result of false shows a generic error.
                if (it) {
                    subscriptionLaunched = true
                    subscribePreferences.subscribeLaunched()
                } else {
                    LogUtils.debug(TAG, "makePurchase failed for ${productDetails.productId}")
                    CustomToast.show(R.string.generic_error)
                }
            }, {
                LogUtils.error(TAG, "makePurchase", it)
                CustomToast.show(R.string.generic_error)
            })
            .addTo(compositeDisposable)
    }

    /**
     * From onboarding, the back action is consumed and the screen stays open.
     */
    override fun popBackStack(): Boolean {
        return if (fromOnboarding()) {
            // do nothing
            true
        } else {
            super.popBackStack()
        }
    }

    /**
     * Leaving from onboarding goes to the dashboard with EXTRA_SHOW_POPUP set; otherwise it pops
     * back.
     */
    private fun finish() {
        if (fromOnboarding()) {
            navigate(R.id.screen_dashboard, bundleOf("EXTRA_SHOW_POPUP" to true))
        } else {
            popBackStack()
        }
    }

    protected open fun onCloseClick() {
        finish()
    }

    protected open fun onPurchaseCompleted() {
        // In the scan flow, the onboarding flag is cleared in the arguments bundle itself, and
        // that same bundle is passed to the result preview.
        if (arguments?.containsKey("EXTRA_SCAN_ID") == true) {
            arguments?.putBoolean("EXTRA_FROM_ONBOARDING", false)
            navigate(R.id.screen_result_preview, arguments)
            return
        }
        // Unlike finish, this dashboard navigation passes no popup flag.
        if (fromOnboarding()) {
            navigate(R.id.screen_dashboard)
        } else {
            popBackStack()
        }
    }

    companion object {
        private const val TAG = "BaseSubscribeFragment"
    }
}
