/*
 * Single-product subscribe screen with its own layout and a body illustration in place of product
 * cards. Product selection and the continue button come from SubscribeOneCardFragment. Title,
 * button text, close timeout and sku come from the no-card preferences, while subtitle and
 * description fall back to the one-card values.
 */
package com.pritano.fragments.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pritano.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

open class SubscribeNoCardFragment : SubscribeOneCardFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = layoutInflater.inflate(R.layout.fragment_subscribe_no_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call skips the image when the layout has no iv_figure, and Glide loads the
        // drawable without caching it on disk.
        view.findViewById<ImageView>(R.id.iv_figure)?.let {
            Glide.with(this).load(R.drawable.ic_subscribe_body)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(it)
        }
    }

    override val title: String
        get() = subscribePreferences.subscriptionNoCardScreenTitle

    override val buttonText: String
        get() = subscribePreferences.subscriptionNoCardScreenButtonText

    override val showCloseButtonTimeout: Int
        get() = subscribePreferences.subscriptionNoCardScreenCloseButtonTimeout

    override val itemProductId: String?
        get() = subscribePreferences.subscriptionNoCardScreenSku
}
