/*
 * Web page screen for the shop: it titles itself with the shop string and opens the configured
 * address in the inherited browser view.
 */
package com.pritano.activities

import android.os.Bundle
import com.pritano.R

/**
 * The shop page. Its address is the amazon_shopping_url setting.
 */
class AmazonShoppingActivity : WebBrowserActivity() {

    override fun getScreenTag() = "AmazonShoppingActivity"

    override fun getScreenTitle(arguments: Bundle?): String? = getString(R.string.shop)

    override fun load(arguments: Bundle?) {
        // Hidden again when the page finishes or fails.
        toggleProgress(true)
        loadUrl(getString(R.string.amazon_shopping_url))
    }
}
