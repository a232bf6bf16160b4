/*
 * Shows a rounded, clickable banner image, but only when the offer preferences enable it. When
 * they don't, the layout stays as inflated. The preference holder is injected in onAttach, so it
 * is ready before onViewCreated reads it. When enabled, the image view is made visible, loaded
 * through Glide and set to navigate to the shopping screen on tap.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pritano.R
import com.pritano.fragments.base.BaseFragment
import com.pritano.preferences.OfferPreferences
import com.pritano.utils.UIUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import javax.inject.Inject

class AmazonBannerFragment : BaseFragment() {

    @Inject
    lateinit var offerPreferences: OfferPreferences

    /**
     * Injection has to happen here because onViewCreated reads the lateinit offerPreferences, and
     * reading it unset would throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_amazon_banner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning early leaves the image with whatever visibility the layout declares and with
        // no click listener.
        if (offerPreferences.isEnabledAmazonBanner.not()) {
            return
        }

        // The lookup is nullable, so a layout without this id skips the banner instead of failing.
        val imageView: ImageView? = view.findViewById(R.id.iv_amazon_banner)
        imageView?.let {
            UIUtils.visibility(true, it)
            // The transforms run in order: first crop to fill the view, then round the corners by
            // 10 dp converted to whole pixels.
            Glide
                .with(this)
                .load(R.drawable.ic_amazon_banner)
                .transform(CenterCrop(), RoundedCorners(UIUtils.dpToPxInt(10f)))
                .into(it)

            it.setOnClickListener { navigate(R.id.screen_amazon_shopping) }
        }
    }

}
