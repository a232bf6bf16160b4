/*
 * Exposes remote configuration values as typed, read-only properties. They cover the special offer
 * popup, the free result popup and banner, and the shopping and article banners. Every getter
 * queries RemoteConfig on each access and stores nothing, so each read reflects whatever
 * RemoteConfig returns at that moment.
 */
package com.pritano.preferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfferPreferences @Inject constructor(
    private val remoteConfig: RemoteConfig
) {
    companion object {
        private const val TAG = "OfferPreferences"
        private const val SPECIAL_OFFER_POPUP_TITLE_KEY = "popup_title"
        private const val SPECIAL_OFFER_POPUP_TEXT_KEY = "popup_text"
        private const val SPECIAL_OFFER_POPUP_CLOSE_DELAY_KEY = "popup_close"
        private const val SPECIAL_OFFER_POPUP_PRODUCT_ID = "popup_product_id"
        private const val SPECIAL_OFFER_POPUP_IMAGE = "popup_img"
        private const val IS_ENABLED_GET_FREE_RESULT_POPUP_KEY = "get_free_result_popup"
        private const val GET_FREE_RESULT_POPUP_TITLE_KEY = "get_free_result_title"
        private const val GET_FREE_RESULT_POPUP_TEXT_KEY = "get_free_result_text"
        private const val GET_FREE_RESULT_POPUP_DELAY_KEY = "get_free_result_delay"
        private const val SHOW_PROFILE_GET_FREE_RESULT_KEY = "watch_ads"
        private const val GET_FREE_RESULT_REWARD_COUNT_KEY = "ads_reward_result_count"
        private const val AMAZON_BANNER_KEY = "amazon_banner"
        private const val ARTICLE_BANNER_KEY = "article_banner"
    }

    /**
     * The popup counts as enabled whenever a product id is configured; no separate flag key exists
     * for it.
     */
    val isEnabledSpecialOfferPopup: Boolean
        get() = specialOfferPopupProductId.isNotEmpty()

    val specialOfferPopupTitle: String
        get() = remoteConfig.getString(SPECIAL_OFFER_POPUP_TITLE_KEY)

    val specialOfferPopupText: String
        get() = remoteConfig.getString(SPECIAL_OFFER_POPUP_TEXT_KEY)

    /**
     * Read as a whole number of seconds.
     */
    val specialOfferPopupCloseButtonTimeoutInSeconds: Long
        get() = remoteConfig.getLong(SPECIAL_OFFER_POPUP_CLOSE_DELAY_KEY)

    val specialOfferPopupProductId: String
        get() = remoteConfig.getString(SPECIAL_OFFER_POPUP_PRODUCT_ID)

    val specialOfferPopupImageUrl: String
        get() = remoteConfig.getString(SPECIAL_OFFER_POPUP_IMAGE)

    /**
     * Flags encoded as integers are on only when the value is exactly 1; 0, 2 or any other number
     * turns them off. The same rule applies to the banner flags below.
     */
    val isEnabledGetFreeResultPopup: Boolean
        get() = remoteConfig.getInt(IS_ENABLED_GET_FREE_RESULT_POPUP_KEY) == 1

    val freeResultPopupTitle: String
        get() = remoteConfig.getString(GET_FREE_RESULT_POPUP_TITLE_KEY)

    val freeResultPopupText: String
        get() = remoteConfig.getString(GET_FREE_RESULT_POPUP_TEXT_KEY)

    val freeResultPopupAppearsTimeoutInSeconds: Long
        get() = remoteConfig.getLong(GET_FREE_RESULT_POPUP_DELAY_KEY)

    val isEnabledGetFreeResultBanner: Boolean
        get() = remoteConfig.getInt(SHOW_PROFILE_GET_FREE_RESULT_KEY) == 1

    val freeResultRewardCount: Int
        get() = remoteConfig.getInt(GET_FREE_RESULT_REWARD_COUNT_KEY)

    val isEnabledAmazonBanner: Boolean
        get() = remoteConfig.getInt(AMAZON_BANNER_KEY) == 1

    /**
     * Enabled when the configured URL begins with http, which also covers https. The check is
     * case-sensitive, so a scheme in uppercase disables the banner.
     */
    val isEnabledArticleBanner: Boolean
        get() = articleBannerImageUrl.startsWith("http")

    val articleBannerImageUrl: String
        get() = remoteConfig.getString(ARTICLE_BANNER_KEY)
}
