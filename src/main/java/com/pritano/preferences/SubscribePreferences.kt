/*
 * Keeps the purchased plan and the user's photo allowance in persistent app preferences, and reads
 * subscription-screen settings from remote config. applyProduct and addFreeResults add photos to
 * whatever is still left, and incrementTakenPhotoCount uses them up. The remaining count is the
 * stored plan count minus the taken count, never below zero. Each change is pushed on one of two
 * PublishSubjects, so only observers subscribed at that moment receive it. Remote config values
 * are read fresh on every access rather than cached.
 */
package com.pritano.preferences

import com.pritano.entities.ProductId
import com.pritano.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means every injected user shares the same two subjects, so an emission from any
 * caller reaches every listener.
 */
@Singleton
class SubscribePreferences @Inject constructor(
    private val preferences: AppPreferences,
    private val remoteConfig: RemoteConfig
) {

    /**
     * Emits (product id, photo count) pairs. applyProduct emits only when the count is positive,
     * and resetPurchase emits a count of 0 for a cleared subscription.
     */
    private val changeSubscriptionSubject: PublishSubject<Pair<String, Int>> =
        PublishSubject.create()
    /**
     * Emits the remaining photo allowance after each purchase, free grant or taken photo.
     */
    private val changePhotosCountSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Typed as Observable so callers see only the subscribe side of the subject.
     */
    val changeSubscriptionListener: Observable<Pair<String, Int>>
        get() = changeSubscriptionSubject
    val changeLeftPhotosCountListener: Observable<Int>
        get() = changePhotosCountSubject

    /**
     * Returns 1 or 5 for the one-off packs. Returns the remote-config count for each week, month
     * or year tier, including their special and no-card variants. A null from fromId or any other
     * product falls to else and gives 0.
     */
    fun getProductScansCount(id: String): Int {
        return when (ProductId.fromId(id)) {
            ProductId.ONE_PHOTO -> 1
            ProductId.FIVE_PHOTO -> 5
            ProductId.WEEK,
            ProductId.SPECIAL_WEEK,
            ProductId.NO_CARD_WEEK -> weekPhotoCount
            ProductId.MONTH,
            ProductId.SPECIAL_MONTH,
            ProductId.NO_CARD_MONTH -> monthPhotoCount
            ProductId.YEAR,
            ProductId.SPECIAL_YEAR,
            ProductId.NO_CARD_YEAR -> yearPhotoCount
            else -> 0
        }
    }

    /**
     * Carries the unused allowance into the new plan. For example, with plan 10 and taken 7 the
     * remainder is 3, and buying 5 stores a plan count of 8 with taken reset to 0, which leaves 8.
     * Only subscription products record their sku and token. The result is true on every path.
     */
    fun applyProduct(productId: ProductId, token: String, photosCount: Int): Boolean {
        LogUtils.debug(TAG, "apply applyProduct: $productId, results count=$photosCount")
        if (productId.isSubscription) {
            preferences.putString(LAST_SUBSCRIPTION_SKU, productId.id)
            preferences.putString(LAST_SUBSCRIPTION_TOKEN, token)
        }
        // This must be read before TAKEN_PHOTO_COUNT is reset below. Reading it afterwards would
        // count the old plan in full (10 + 5 = 15 in the example).
        val totalPlanPhotoCount: Int = planLeftPhotoCount + photosCount
        preferences.putString(CURRENT_PLAN_SKU, productId.id)
        preferences.putInt(PLAN_PHOTO_COUNT, totalPlanPhotoCount)
        // Taken goes back to 0 because the previous remainder is already folded into the new
        // total.
        preferences.putInt(TAKEN_PHOTO_COUNT, 0)
        preferences.putBoolean(HAS_BEEN_ANY_PURCHASED, true)
        // A product granting 0 photos sends no subscription event, but the count listener below
        // still fires.
        if (photosCount > 0) {
            changeSubscriptionSubject.onNext(Pair(productId.id, photosCount))
        }
        changePhotosCountSubject.onNext(totalPlanPhotoCount)
        return true
    }

    /**
     * Clears the stored subscription only when the id equals the last recorded subscription sku.
     * Unknown ids, non-subscription products and mismatches return false with nothing changed. The
     * current plan sku and the photo counts are left as they are.
     */
    fun resetPurchase(id: String): Boolean {
        val resetProduct = ProductId.fromId(id) ?: return false
        if (!resetProduct.isSubscription) {
            LogUtils.debug(TAG, "cannot reset purchase for productId: $id")
            return false
        }
        val lastSubscriptionProductId = lastSubscriptionProductId
        LogUtils.debug(TAG, "reset purchase productId: $resetProduct, last productId=$lastSubscriptionProductId")
        return if (lastSubscriptionProductId == id) {
            preferences.putString(LAST_SUBSCRIPTION_SKU, null)
            preferences.putString(LAST_SUBSCRIPTION_TOKEN, null)
            changeSubscriptionSubject.onNext(Pair(id, 0))
            true
        } else {
            false
        }
    }

    /**
     * Reads a one-way flag: subscribeLaunched sets it, and nothing here clears it.
     */
    fun wasSubscribeLaunched(): Boolean {
        return preferences.getBoolean(LAUNCH_SUBSCRIBE, false)
    }

    fun subscribeLaunched() {
        preferences.putBoolean(LAUNCH_SUBSCRIBE, true)
    }

    val lastSubscriptionProductId: String?
        get() = preferences.getString(LAST_SUBSCRIPTION_SKU)

    val lastSubscriptionToken: String?
        get() = preferences.getString(LAST_SUBSCRIPTION_TOKEN)

    private fun getCurrentPlanProductId(): String? {
        return preferences.getString(CURRENT_PLAN_SKU)
    }

    /**
     * Resolves the plan title through a resource id, so it needs the preferences' Android context.
     */
    val currentPlanName: String
        get() {
            val resId = ProductId.getTitleResId(getCurrentPlanProductId())
            return preferences.context.getString(resId)
        }
    /**
     * Until a purchase or free grant first writes PLAN_PHOTO_COUNT, this falls back to the free
     * count from remote config and follows that value live.
     */
    val planPhotoCount: Int
        get() = preferences.getInt(PLAN_PHOTO_COUNT, freePhotoCount)
    /**
     * The setter is private, so outside code changes this only through incrementTakenPhotoCount.
     */
    private var takenPhotoCount: Int
        get() = preferences.getInt(TAKEN_PHOTO_COUNT, 0)
        private set(newValue) {
            preferences.putInt(TAKEN_PHOTO_COUNT, newValue)
        }

    /**
     * The increment is not capped at the plan count. With plan 3 and taken 3, one more call makes
     * taken 4, while the reported remainder stays 0 because of the max in planLeftPhotoCount.
     */
    fun incrementTakenPhotoCount() {
        takenPhotoCount++
        changePhotosCountSubject.onNext(planLeftPhotoCount)
    }

    /**
     * Uses the same carry-over as applyProduct, for example 2 left plus 3 free stores 5 with taken
     * 0. It does not touch the plan sku, the subscription keys or the purchased flag, and it never
     * emits a subscription event.
     */
    fun addFreeResults(photosCount: Int) {
        val totalPlanPhotoCount: Int = planLeftPhotoCount + photosCount
        preferences.putInt(PLAN_PHOTO_COUNT, totalPlanPhotoCount)
        takenPhotoCount = 0
        changePhotosCountSubject.onNext(totalPlanPhotoCount)
    }

    /**
     * The floor at zero keeps the result from going negative when taken exceeds the plan.
     */
    val planLeftPhotoCount: Int
        get() = Math.max(0, planPhotoCount - takenPhotoCount)

    /**
     * These getters read remote config on every call, so a config refresh changes later plan
     * grants and the free default.
     */
    private val freePhotoCount: Int
        get() = remoteConfig.getInt(FREE_PHOTO_COUNT_KEY)
    private val weekPhotoCount: Int
        get() = remoteConfig.getInt(WEEK_PHOTO_COUNT_KEY)
    private val monthPhotoCount: Int
        get() = remoteConfig.getInt(MONTH_PHOTO_COUNT_KEY)
    private val yearPhotoCount: Int
        get() = remoteConfig.getInt(YEAR_PHOTO_COUNT_KEY)

    /**
     * True when no subscription is recorded, or when the allowance has run out even with one
     * recorded.
     */
    fun shouldShowBanner(): Boolean {
        return lastSubscriptionProductId == null || planLeftPhotoCount == 0
    }

    /**
     * DISABLED always refuses. ONE_CARD and NO_CARD also need their configured sku to be
     * non-empty. THREE_CARDS and FIVE_CARDS pass with no further check.
     */
    fun isEnabledOnBoardingSubscriptionScreen(): Boolean {
        val mode = subscriptionMode
        if (mode == SubscribeMode.DISABLED) {
            return false
        }
        if (mode == SubscribeMode.ONE_CARD) {
            if (subscriptionOneScreenProductId == null) {
                return false
            }
        }
        if (mode == SubscribeMode.NO_CARD) {
            if (subscriptionNoCardScreenSku == null) {
                return false
            }
        }
        return true
    }

    /**
     * Looks the mode up by its value rather than its ordinal, because the values are not
     * contiguous. Any unmatched number, such as 2, gives DISABLED.
     */
    val subscriptionMode: SubscribeMode
        get() {
            val value = remoteConfig.getInt(SUBSCRIPTION_MODE_KEY)
            var mode: SubscribeMode? = null
            for (m in SubscribeMode.values()) {
                if (m.value == value) {
                    mode = m
                    break
                }
            }
            return mode ?: SubscribeMode.DISABLED
        }

    /**
     * An empty config string becomes null, so callers test for null instead of checking for blank
     * text.
     */
    val subscriptionOneScreenProductId: String?
        get() {
            val productId = remoteConfig.getString(SUBSCRIPTION_ONE_MODE)
            return if (productId.isEmpty()) null else productId
        }

    val subscriptionOneScreenTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_ONE_TITLE_KEY)

    val subscriptionOneScreenSubTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_ONE_SUBTITLE_KEY)

    val subscriptionOneScreenDescription: String
        get() = remoteConfig.getString(SUBSCRIPTION_ONE_DESCRIPTION_KEY)

    val subscriptionOneScreenButtonText: String
        get() = remoteConfig.getString(SUBSCRIPTION_ONE_BUTTON_TEXT_KEY)

    val subscriptionOneScreenCloseButtonTimeout: Int
        get() = remoteConfig.getInt(SUBSCRIPTION_ONE_BUTTON_TIMEOUT_KEY)

    val subscriptionThreeScreenTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_THREE_TITLE_KEY)

    val subscriptionThreeScreenSubTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_THREE_SUBTITLE_KEY)

    val subscriptionThreeScreenDescription: String
        get() = remoteConfig.getString(SUBSCRIPTION_THREE_DESCRIPTION_KEY)

    val subscriptionThreeScreenButtonText: String
        get() = remoteConfig.getString(SUBSCRIPTION_THREE_BUTTON_TEXT_KEY)

    val subscriptionThreeScreenCloseButtonTimeout: Int
        get() = remoteConfig.getInt(SUBSCRIPTION_THREE_BUTTON_TIMEOUT_KEY)

    /**
     * Splits on commas, then lowercases and trims each entry. For example, "Week, year" becomes
     * the special week and special year ids, in that order. Any entry that does not exactly match
     * the week, month or year id becomes "" but keeps its position. An empty config string gives a
     * one-element list holding "".
     */
    val subscriptionThreeScreenItemsOrdering: List<String>
        get() {
            val ordering = remoteConfig.getString(SUBSCRIPTION_THREE_ORDERING)
            // Regular plan ids from the config are replaced by their special-offer ids
            return ordering.split(",")
                .map { productId -> productId.lowercase(Locale.ROOT).trim() }
                .map { productId ->
                    when (productId) {
                        ProductId.WEEK.id -> ProductId.SPECIAL_WEEK.id
                        ProductId.MONTH.id -> ProductId.SPECIAL_MONTH.id
                        ProductId.YEAR.id -> ProductId.SPECIAL_YEAR.id
                        else -> ""
                    }
                }.toList()
        }

    /**
     * Compares the config value to "week" exactly and case-sensitively, so "Week" or " week" gives
     * false.
     */
    fun isEnabledSubscriptionThreeScreenWeekPrice(): Boolean {
        return remoteConfig.getString(SUBSCRIPTION_THREE_PRICE) == "week"
    }

    val subscriptionFiveScreenTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_FIVE_TITLE_KEY)

    val subscriptionFiveScreenSubTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_FIVE_SUBTITLE_KEY)

    val subscriptionFiveScreenDescription: String
        get() = remoteConfig.getString(SUBSCRIPTION_FIVE_DESCRIPTION_KEY)

    val subscriptionFiveScreenButtonText: String
        get() = remoteConfig.getString(SUBSCRIPTION_FIVE_BUTTON_TEXT_KEY)

    val subscriptionFiveScreenCloseButtonTimeout: Int
        get() = remoteConfig.getInt(SUBSCRIPTION_FIVE_BUTTON_TIMEOUT_KEY)

    /**
     * Same empty-to-null conversion as the one-card sku, which
     * isEnabledOnBoardingSubscriptionScreen relies on for NO_CARD.
     */
    val subscriptionNoCardScreenSku: String?
        get() {
            val productId = remoteConfig.getString(SUBSCRIPTION_NO_CARD_MODE)
            return if (productId.isEmpty()) null else productId
        }

    val subscriptionNoCardScreenTitle: String
        get() = remoteConfig.getString(SUBSCRIPTION_NO_CARD_TITLE_KEY)

    val subscriptionNoCardScreenButtonText: String
        get() = remoteConfig.getString(SUBSCRIPTION_NO_CARD_BUTTON_TEXT_KEY)

    val subscriptionNoCardScreenCloseButtonTimeout: Int
        get() = remoteConfig.getInt(SUBSCRIPTION_NO_CARD_BUTTON_TIMEOUT_KEY)

    /**
     * Because the sku is trimmed first, a config value made only of whitespace counts as disabled.
     */
    fun isEnabledSpecialOfferScreen(): Boolean {
        return specialOfferScreenSku.isNotEmpty()
    }

    val specialOfferScreenSku: String
        get() {
            val productId = remoteConfig.getString(SPECIAL_OFFER_SCREEN_SKU)
            return productId.trim()
        }

    val specialOfferScreenTitle: String
        get() = remoteConfig.getString(SPECIAL_OFFER_SCREEN_TITLE_KEY)

    val specialOfferScreenSubTitle: String
        get() = remoteConfig.getString(SPECIAL_OFFER_SCREEN_SUBTITLE_KEY)

    val specialOfferScreenDescription: String
        get() = remoteConfig.getString(SPECIAL_OFFER_SCREEN_DESCRIPTION_KEY)

    val specialOfferScreenButtonText: String
        get() = remoteConfig.getString(SPECIAL_OFFER_SCREEN_BUTTON_TEXT_KEY)

    val specialOfferScreenCloseButtonTimeout: Int
        get() = remoteConfig.getInt(SPECIAL_OFFER_SCREEN_BUTTON_TIMEOUT_KEY)

    /**
     * Each mode is matched against the integer stored under subscribe_mode in remote config.
     */
    enum class SubscribeMode(val value: Int) {
        DISABLED(0), ONE_CARD(1), THREE_CARDS(3), FIVE_CARDS(5), NO_CARD(88)
    }

    /**
     * Upper-case values are keys in local preferences, and renaming one would leave values already
     * stored under the old key unread. Lower-case values are remote config keys and must match the
     * names defined in the config.
     */
    companion object {
        private const val TAG = "SubscribePreferences"
        private const val LAST_SUBSCRIPTION_SKU = "LAST_SUBSCRIPTION_SKU"
        private const val LAST_SUBSCRIPTION_TOKEN = "LAST_SUBSCRIPTION_TOKEN"
        private const val CURRENT_PLAN_SKU = "CURRENT_PLAN_SKU"
        private const val PLAN_PHOTO_COUNT = "PLAN_PHOTO_COUNT"
        private const val TAKEN_PHOTO_COUNT = "TAKEN_PHOTO_COUNT"
        private const val HAS_BEEN_ANY_PURCHASED = "HAS_BEEN_ANY_PURCHASED"
        private const val LAUNCH_SUBSCRIBE = "LAUNCH_SUBSCRIBE"
        private const val FREE_PHOTO_COUNT_KEY = "subscription_photo_free"
        private const val WEEK_PHOTO_COUNT_KEY = "subscription_photo_week"
        private const val MONTH_PHOTO_COUNT_KEY = "subscription_photo_month"
        private const val YEAR_PHOTO_COUNT_KEY = "subscription_photo_year"
        private const val SUBSCRIPTION_MODE_KEY = "subscribe_mode"
        private const val SUBSCRIPTION_ONE_MODE = "subscribe_one_mode_sku"
        private const val SUBSCRIPTION_ONE_TITLE_KEY = "subscribe_one_title_text"
        private const val SUBSCRIPTION_ONE_SUBTITLE_KEY = "subscribe_one_subtitle_text"
        private const val SUBSCRIPTION_ONE_DESCRIPTION_KEY = "subscribe_one_description_text"
        private const val SUBSCRIPTION_ONE_BUTTON_TEXT_KEY = "subscribe_one_button_text"
        private const val SUBSCRIPTION_ONE_BUTTON_TIMEOUT_KEY = "subscribe_one_close_btn_appear_after"
        private const val SUBSCRIPTION_THREE_TITLE_KEY = "subscribe_three_title_text"
        private const val SUBSCRIPTION_THREE_SUBTITLE_KEY = "subscribe_three_subtitle_text"
        private const val SUBSCRIPTION_THREE_ORDERING = "subscribe_three_ordering"
        private const val SUBSCRIPTION_THREE_DESCRIPTION_KEY = "subscribe_three_description_text"
        private const val SUBSCRIPTION_THREE_BUTTON_TEXT_KEY = "subscribe_three_button_text"
        private const val SUBSCRIPTION_THREE_BUTTON_TIMEOUT_KEY = "subscribe_three_close_btn_appear_after"
        private const val SUBSCRIPTION_THREE_PRICE = "subscribe_three_price"
        private const val SUBSCRIPTION_FIVE_TITLE_KEY = "subscribe_five_title_text"
        private const val SUBSCRIPTION_FIVE_SUBTITLE_KEY = "subscribe_five_subtitle_text"
        private const val SUBSCRIPTION_FIVE_DESCRIPTION_KEY = "subscribe_five_description_text"
        private const val SUBSCRIPTION_FIVE_BUTTON_TEXT_KEY = "subscribe_five_button_text"
        private const val SUBSCRIPTION_FIVE_BUTTON_TIMEOUT_KEY = "subscribe_five_close_btn_appear_after"
        private const val SUBSCRIPTION_NO_CARD_MODE = "subscribe_nocard_plan"
        private const val SUBSCRIPTION_NO_CARD_TITLE_KEY = "subscribe_nocard_title_text"
        private const val SUBSCRIPTION_NO_CARD_BUTTON_TEXT_KEY = "subscribe_nocard_button_text"
        private const val SUBSCRIPTION_NO_CARD_BUTTON_TIMEOUT_KEY = "subscribe_nocard_close_btn_appear_after"
        private const val SPECIAL_OFFER_SCREEN_SKU = "special_offer_screen_sku"
        private const val SPECIAL_OFFER_SCREEN_TITLE_KEY = "special_offer_screen_title_text"
        private const val SPECIAL_OFFER_SCREEN_SUBTITLE_KEY = "special_offer_screen_subtitle_text"
        private const val SPECIAL_OFFER_SCREEN_DESCRIPTION_KEY = "special_offer_screen_description_text"
        private const val SPECIAL_OFFER_SCREEN_BUTTON_TEXT_KEY = "special_offer_screen_button_text"
        private const val SPECIAL_OFFER_SCREEN_BUTTON_TIMEOUT_KEY = "special_offer_screen_close_btn_appear_after"
    }
}
