/*
 * Turns purchases and app events into Facebook app events and sends them through an
 * AppEventsLogger built from the injected context on first use. Every public method ends in the
 * private logEvent, which picks the AppEventsLogger overload that fits which of the value and the
 * parameter bundle are present. logEvent also catches and logs any exception from the SDK.
 * autoLogPurchase resolves the product, builds the amount and bundle through
 * getPurchaseLoggingParameters, and then picks the event name from the subscription and trial
 * details.
 */
package com.pritano.utils

import android.content.Context
import android.os.Bundle
import com.pritano.billing.entities.BillingProductDetails
import com.pritano.billing.entities.BillingPurchase
import com.pritano.entities.ProductId
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency
import javax.inject.Inject
import javax.inject.Singleton

/**
 * `Helper` for logging events to Facebook Analytics.
 */
@Singleton
class FacebookEventsLogger @Inject constructor(
        private val appContext: Context
) {
    /**
     * Lazy, so no logger is created until the first event is sent; every later call reuses that
     * one instance.
     */
    private val appEventsLogger: AppEventsLogger by lazy { AppEventsLogger.newLogger(appContext) }

    /**
     * Log an app event.
     *
     * @param eventName Name of the event.
     * @param valueToSum Value associated with the event.
     * @param args Values associated with the event.
     */
    private fun logEvent(eventName: String, valueToSum: Double? = null, args: Bundle? = null) {
        // Failures inside the SDK are logged and swallowed here, so callers never see an exception
        // from sending an event.
        try {
            // The four branches cover each null or non-null pairing of value and bundle;
            // logPurchase, for example, passes a value of 1.0 and no bundle, so it takes the
            // second branch.
            when {
                valueToSum == null && args == null -> {
                    LogUtils.debug(TAG, "logEvent: ${eventName}")
                    appEventsLogger.logEvent(eventName)
                }
                valueToSum != null && args == null -> {
                    LogUtils.debug(TAG, "logEvent: ${eventName}, value=${valueToSum}")
                    appEventsLogger.logEvent(eventName, valueToSum)
                }
                valueToSum == null && args != null -> {
                    LogUtils.debug(TAG, "logEvent: ${eventName}, params=${args}")
                    appEventsLogger.logEvent(eventName, args)
                }
                else -> {
                    LogUtils.debug(TAG, "logEvent: ${eventName}, value=${valueToSum}, params=${args}")
                    // This branch is reached only when both the value and the bundle are non-null,
                    // because each earlier branch handles a case where one of them is null, so the
                    // !! cannot throw here.
                    appEventsLogger.logEvent(eventName, valueToSum!!, args)
                }
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "logEvent", e)
        }
    }

    /**
     * Log "upload-OK" / "upload-Error" event with a suitable photo or not.
     *
     * @param fromOnBoarding True value means the event has occurred from the on boarding dialog.
     *  Otherwise the event has occurred from the app.
     * @param isSuitable True value means a suitable photo has been chosen otherwise not.
     */
    fun logUploadPhotoEvent(fromOnBoarding: Boolean, isSuitable: Boolean) =
        logEvent(
            when {
                // The onboarding flag chooses the prefix and suitability chooses the suffix, so
                // (false, true) gives "app_upload-OK".
                fromOnBoarding ->
                    if (isSuitable) "onboarding_upload-OK" else "onboarding_upload-Error"
                else ->
                    if (isSuitable) "app_upload-OK" else "app_upload-Error"
            }
        )

    /**
     * Log a purchase event with related product id.
     *
     * @param productId Product id associated with the purchase.
     */
    fun logPurchase(productId: String) =
            logEvent(
                    when (productId) {
                        // Known ids map to fixed names, and any other id is embedded in the name,
                        // so "abc" gives "subscribe_[abc]"; every purchase carries a value of 1.0.
                        ProductId.ONE_PHOTO.id -> "buy_1item"
                        ProductId.FIVE_PHOTO.id -> "buy_5item"
                        ProductId.WEEK.id -> "subscribe_1week"
                        ProductId.MONTH.id -> "subscribe_1month"
                        ProductId.YEAR.id -> "subscribe_12mothes"
                        ProductId.SPECIAL_WEEK.id -> "subscribe_spec_1week"
                        ProductId.SPECIAL_MONTH.id -> "subscribe_spec_1month"
                        ProductId.SPECIAL_YEAR.id -> "subscribe_spec_1year"
                        ProductId.NO_CARD_WEEK.id -> "subscribe_no_card_1week"
                        ProductId.NO_CARD_MONTH.id -> "subscribe_no_card_1month"
                        ProductId.NO_CARD_YEAR.id -> "subscribe_no_card_1year"
                        else -> "subscribe_[$productId]"
                    },
                    valueToSum = 1.0)

    /**
     * Amount and parameters for logging a purchase.
     */
    private data class PurchaseLoggingParameters(val amount: Double, val bundle: Bundle)

    /**
     * Log the purchase using the proper event type and parameters.
     */
    fun autoLogPurchase(
            purchase: BillingPurchase,
            productDetails: BillingProductDetails,
    ) {
        // fromId yields null for an id it does not know, and in that case nothing is logged at
        // all.
        val sku = ProductId.fromId(purchase.productId)
        sku?.let {
            val isSubscription = sku.isSubscription
            val purchaseLoggingParameters =
                    getPurchaseLoggingParameters(purchase, productDetails, isSubscription)

            // For a subscription, a non-empty trial period gives "StartTrial" and an empty one
            // gives "Subscribe"; a one-time product always logs "fb_mobile_purchase".
            if (isSubscription) {
                logEvent(
                        if (productDetails.trialPeriod.isNotEmpty()) {
                            "StartTrial"
                        } else {
                            "Subscribe"
                        },
                        purchaseLoggingParameters.amount,
                        purchaseLoggingParameters.bundle
                )
            } else {
                logEvent(
                        "fb_mobile_purchase",
                        purchaseLoggingParameters.amount,
                        purchaseLoggingParameters.bundle
                )
            }
        }
    }

    /**
     * Create an instance of [PurchaseLoggingParameters] using the information provided.
     */
    private fun getPurchaseLoggingParameters(
            purchase: BillingPurchase,
            productDetails: BillingProductDetails,
            isSubscription: Boolean
    ): PurchaseLoggingParameters {
        val params = Bundle(1)

        params.putString("fb_order_id", purchase.orderId)
        params.putCharSequence("fb_iap_product_id", purchase.productId)
        params.putCharSequence("fb_iap_purchase_time", purchase.purchaseTime.toString())
        params.putCharSequence("fb_iap_purchase_token", purchase.purchaseToken)
        params.putCharSequence("fb_iap_package_name", purchase.packageName)

        params.putCharSequence("fb_iap_product_title", productDetails.name)
        params.putCharSequence("fb_iap_product_description", productDetails.description)
        // The subscription flag alone sets the product type to "subs" or "inapp".
        params.putCharSequence("fb_iap_product_type", if (isSubscription) "subs" else "inapp")

        // Renewal, billing period and trial period are added only for subscriptions, so one-time
        // purchases never carry these keys.
        if (isSubscription) {
            params.putCharSequence(
                    "fb_iap_subs_auto_renewing",
                    purchase.isAutoRenewing.toString()
            )
            params.putCharSequence("fb_iap_subs_period", productDetails.billingPeriod)

            params.putCharSequence("fb_free_trial_period", productDetails.trialPeriod)
        }

        // Currency.getInstance throws for a code it does not recognise, and because this runs
        // outside logEvent's try, that exception leaves autoLogPurchase.
        val currency = Currency.getInstance(productDetails.priceCurrencyCode)
        params.putString("fb_currency", currency.currencyCode)

        // Micros are divided by one million, so 4990000 micros gives an amount of 4.99.
        val purchaseAmount = BigDecimal(productDetails.priceAmountMicros / 1000000.0)

        return PurchaseLoggingParameters(purchaseAmount.toDouble(), params)
    }

    companion object {
        private const val TAG = "FacebookEventsLogger"
    }
}
