/*
 * Maps store product id strings to enum values and to plan-title string resources, grouping
 * regular, special and no-card variants by billing period.
 */
package com.pritano.entities

import com.pritano.R

/**
 * isSubscription defaults to true; only the two photo products pass false.
 */
enum class ProductId(val id: String, val isSubscription: Boolean = true) {
    // Subscriptions
    WEEK("week"),
    MONTH("month"),
    YEAR("year"),

    SPECIAL_WEEK("spec_week"),
    SPECIAL_MONTH("spec_month"),
    SPECIAL_YEAR("spec_year"),

    NO_CARD_WEEK("week_88"),
    NO_CARD_MONTH("month_88"),
    NO_CARD_YEAR("year_88"),

    // Products
    ONE_PHOTO("photo_1", false),
    FIVE_PHOTO("photo_5", false);

    companion object {
        /**
         * Linear scan by id; a null or unmatched id returns null.
         */
        fun fromId(id: String?): ProductId? {
            for (productValue in ProductId.values()) {
                if (productValue.id == id) {
                    return productValue
                }
            }
            return null
        }

        /**
         * All weekly variants share one title, likewise monthly and yearly; a null or unknown id
         * falls through to the free-plan title.
         */
        fun getTitleResId(productId: String?): Int {
            return when (fromId(productId)) {
                WEEK, SPECIAL_WEEK, NO_CARD_WEEK -> R.string.plan_week
                MONTH, SPECIAL_MONTH, NO_CARD_MONTH -> R.string.plan_month
                YEAR, SPECIAL_YEAR, NO_CARD_YEAR -> R.string.plan_year
                ONE_PHOTO, FIVE_PHOTO -> R.string.plan_per_result
                else -> R.string.plan_free
            }
        }
    }
}
