/*
 * Shows a special offer popup whose title, text, product id, image URL and close-button delay all
 * come from the injected OfferPreferences. onCreate injects, builds the views and then starts two
 * Rx subscriptions. One loads the available products from the owner activity's BillingViewModel
 * and shows the offer image if the configured product is among them. The other reveals the close
 * button after the configured timeout, and both are disposed in onStop. Each user choice is
 * reported through listener with one of the BUTTON_ codes, plus the product id for a product
 * click.
 */
package com.pritano.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritano.R
import com.pritano.entities.ProductDetailsEntity
import com.pritano.models.BillingViewModel
import com.pritano.preferences.OfferPreferences
import com.pritano.rx.RxTransformers
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SpecialOfferDialog(
        context: Context,
        private val listener: (Dialog, Int, String?) -> Unit
) : AppDialog(context) {

    @Inject lateinit var preferences: OfferPreferences
    private var ivSubscription: ImageView? = null
    private var ivClose: ImageView? = null
    private var getProductsDisposable: Disposable? = null
    private var showCloseDisposable: Disposable? = null

    companion object {
        const val BUTTON_PRODUCT_ID = 0
        const val BUTTON_VIEW_ALL_PLANS = 1
        const val BUTTON_CLOSE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first because setupUI and the close timer below read preferences.
        appComponent.inject(this)
        setContentView(R.layout.dialog_special_offer)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setupUI()
        // If the owner activity is missing or is not a BillingViewModel.Provider, no products are
        // requested and the offer image keeps its layout state.
        getBillingViewModel()?.getAllAvailableProducts()
                ?.compose(RxTransformers.io())
                ?.subscribe { refreshSubscription(it) }
                ?.also { getProductsDisposable = it }
        // The close button is shown only after the configured timeout
        Single.just(true)
                .delay(preferences.specialOfferPopupCloseButtonTimeoutInSeconds, TimeUnit.SECONDS)
                .compose(RxTransformers.io())
                .doOnSuccess { UIUtils.visibility(true, ivClose) }
                .subscribe().also { showCloseDisposable = it }
    }

    override fun onStop() {
        // Stops a pending product result or close-button reveal from touching views after the
        // dialog stops.
        getProductsDisposable?.dispose()
        showCloseDisposable?.dispose()
        super.onStop()
    }

    private fun setupUI() {
        findViewById<View>(R.id.v_container).layoutParams.width = UIUtils.getScreenWidth() - UIUtils.dpToPxInt(40f)
        findViewById<TextView>(R.id.tv_title).text = preferences.specialOfferPopupTitle
        findViewById<TextView>(R.id.tv_text).text = preferences.specialOfferPopupText
        ivSubscription = findViewById(R.id.iv_subscription)
        ivClose = findViewById(R.id.iv_close)
        // The tag holds the product id only after refreshSubscription has matched a product, so
        // taps before that do nothing.
        ivSubscription?.setOnClickListener { view ->
            view.tag?.let { listener(this, BUTTON_PRODUCT_ID, it as String) }
        }
        ivClose?.setOnClickListener { listener(this, BUTTON_CLOSE, null) }
        findViewById<View>(R.id.btn_view_all_plans).setOnClickListener { listener(this, BUTTON_VIEW_ALL_PLANS, null) }
    }

    private fun getBillingViewModel(): BillingViewModel? {
        return (ownerActivity as? BillingViewModel.Provider)?.provideBillingViewModel()
    }

    private fun refreshSubscription(products: List<ProductDetailsEntity>) {
        val productId = preferences.specialOfferPopupProductId
        // Matches the configured id against each product's productId.id; if nothing matches, the
        // image is hidden.
        val product = products.find { it.productId.id == productId }
        if (product == null) {
            UIUtils.visibility(false, ivSubscription)
            return
        }
        // Skips repeated emissions for the same product so the image is not reloaded.
        if (ivSubscription?.tag == productId) return
        ivSubscription?.apply {
            tag = productId
            val imageUrl = preferences.specialOfferPopupImageUrl
            // With an empty URL the tag is still set, but the image's visibility is left as it
            // was.
            if (imageUrl.isNotEmpty()) {
                UIUtils.visibility(true, this)
                Glide.with(this@SpecialOfferDialog.context).load(imageUrl)
                        .thumbnail()
                        .listener(SubscriptionImageListener(this))
                        .transform(CenterCrop(), RoundedCorners(UIUtils.dpToPxInt(10f)))
                        .into(this)
            }
        }
    }
}
