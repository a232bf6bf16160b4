package com.pritano.utils

import android.os.Bundle
import com.pritano.entities.ProductId
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import javax.inject.Inject
import javax.inject.Singleton

/**
 * `Helper` for analytics.
 */
@Singleton
class Analytics @Inject constructor() {
    /**
     * Firebase is fetched on first use, so constructing or injecting this helper does not touch
     * Firebase.
     */
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Sets whether analytics collection is enabled for this app on this device.
     */
    fun setAnalyticsCollectionEnabled(value: Boolean) {
        LogUtils.debug(TAG, "setAnalyticsCollectionEnabled: $value")
        analytics.setAnalyticsCollectionEnabled(value)
    }

    /**
     * Log "purchase" event with related product id.
     *
     * @param productId Product id associated with the purchase.
     */
    fun logPurchase(productId: String) {
        // Unknown product ids still produce an event, named from the id itself, e.g. "abc" gives
        // "purchase_[abc]".
        logEvent(
            when (productId) {
                ProductId.ONE_PHOTO.id -> "one_result"
                ProductId.FIVE_PHOTO.id -> "five_results"
                ProductId.WEEK.id -> "one_week"
                ProductId.MONTH.id -> "one_month"
                ProductId.YEAR.id -> "one_year"
                ProductId.SPECIAL_WEEK.id -> "one_spec_week"
                ProductId.SPECIAL_MONTH.id -> "one_spec_month"
                ProductId.SPECIAL_YEAR.id -> "one_spec_year"
                ProductId.NO_CARD_WEEK.id -> "one_no_card_week"
                ProductId.NO_CARD_MONTH.id -> "one_no_card_month"
                ProductId.NO_CARD_YEAR.id -> "one_no_card_year"
                else -> "purchase_[$productId]"
            }
        )
    }

    /**
     * Log an app event.
     *
     * @param eventName Name of the event.
     * @param params Event parameters.
     */
    private fun logEvent(eventName: String, params: Bundle? = null) {
        LogUtils.debug(TAG, "logEvent: ${eventName}")

        // Any failure from the SDK is caught and logged, so analytics errors never reach the
        // caller.
        try {
            analytics.logEvent(eventName, params)
        } catch (e: Exception) {
            LogUtils.error(TAG, "logEvent", e)
        }
    }

    /**
     * Log "enjoy_app" event with result for the associated question.
     */
    fun logEnjoyAppEvent(enjoy: Boolean) =
        logEvent(if (enjoy) "enjoy_app_yes" else "enjoy_app_no")

    companion object {
        private const val TAG = "Analytics"
    }
}
