/*
 * Shows the early-detection FAQ page, where six tappable views each open one fixed external web
 * page. Every tap goes through openUrl, which hands the address to the system as an ACTION_VIEW
 * intent, so the page opens outside this app. The toolbar back button pops the back stack.
 */
package com.pritano.fragments.faq

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.fragments.base.BaseFragment

class FAQEarlyDetectionFragment : BaseFragment() {

    /**
     * Fixed addresses, one per link view set up in onViewCreated: two for the icon views and four
     * for the category links.
     */
    companion object {

        private const val ICON1_URL =
                "https://www.skincancer.org/skin-cancer-information/melanoma/melanoma-warning-signs-and-images/"

        private const val ICON2_URL =
                "https://www.cancer.org/cancer/melanoma-skin-cancer/about/key-statistics.html"

        private const val CATEGORY1_URL =
                "https://www.cancer.org/cancer/skin-cancer.html"

        private const val CATEGORY2_URL =
                "https://www.healthline.com/health/nevus"

        private const val CATEGORY3_URL =
                "https://dermnetnz.org/topics/dermatofibroma/"

        private const val CATEGORY4_URL =
                "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC3527891/"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            layoutInflater.inflate(R.layout.fragment_faq_early_detection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.faq)

        view.findViewById<View>(R.id.btn_toolbar_back).setOnClickListener {
            popBackStack()
        }

        // Each id must exist in fragment_faq_early_detection, because the lookup result is used
        // without a null check.
        view.findViewById<View>(R.id.tv_icon1_url).setOnClickListener { openUrl(ICON1_URL) }
        view.findViewById<View>(R.id.tv_icon2_url).setOnClickListener { openUrl(ICON2_URL) }
        view.findViewById<View>(R.id.tv_cat1_link).setOnClickListener { openUrl(CATEGORY1_URL) }
        view.findViewById<View>(R.id.tv_cat2_link).setOnClickListener { openUrl(CATEGORY2_URL) }
        view.findViewById<View>(R.id.tv_cat3_link).setOnClickListener { openUrl(CATEGORY3_URL) }
        view.findViewById<View>(R.id.tv_cat4_link).setOnClickListener { openUrl(CATEGORY4_URL) }
    }

    /**
     * Parses the string into a Uri and starts whichever activity handles viewing it.
     */
    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
