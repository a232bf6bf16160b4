/*
 * Describes a store product as text fields plus its raw JSON, and maps SKU strings onto plan
 * titles, a subscription flag, test durations and a sort weight. Each period (week, month, year)
 * has three SKUs: plain, "_88" and "spec_". Every helper treats all three the same way, so adding
 * a SKU means extending each `when` below and the `weight` getter.
 */
package com.pritano.entities

import com.pritano.R
import java.util.concurrent.TimeUnit

data class SubscriptionEntity(
        val sku: String,
        val title: String,
        val description: String,
        val badgeText: String,
        val price: String,
        val originalJson: String
) {
    companion object {

        const val SKU_ONE_PHOTO = "photo_1"
        const val SKU_FIVE_PHOTO = "photo_5"
        const val SKU_WEEK = "week"
        const val SKU_MONTH = "month"
        const val SKU_YEAR = "year"
        const val SKU_NO_CARD_WEEK = "week_88"
        const val SKU_NO_CARD_MONTH = "month_88"
        const val SKU_NO_CARD_YEAR = "year_88"
        const val SKU_SPECIAL_WEEK = "spec_week"
        const val SKU_SPECIAL_MONTH = "spec_month"
        const val SKU_SPECIAL_YEAR = "spec_year"

        /**
         * A null or unrecognised SKU falls through to the free-plan title, so callers may pass a
         * missing SKU.
         */
        fun getTitleResId(sku: String?): Int {
            return when (sku) {
                SKU_ONE_PHOTO, SKU_FIVE_PHOTO -> R.string.plan_per_result
                SKU_NO_CARD_WEEK, SKU_WEEK, SKU_SPECIAL_WEEK -> R.string.plan_week
                SKU_NO_CARD_MONTH, SKU_MONTH, SKU_SPECIAL_MONTH -> R.string.plan_month
                SKU_NO_CARD_YEAR, SKU_YEAR, SKU_SPECIAL_YEAR -> R.string.plan_year
                else -> R.string.plan_free
            }
        }

        /**
         * Only the nine period SKUs count; the two photo packs and unknown strings return false.
         */
        fun isSubscription(sku: String): Boolean {
            return when (sku) {
                SKU_NO_CARD_WEEK, SKU_WEEK, SKU_SPECIAL_WEEK,
                SKU_NO_CARD_MONTH, SKU_MONTH, SKU_SPECIAL_MONTH,
                SKU_NO_CARD_YEAR, SKU_YEAR, SKU_SPECIAL_YEAR -> {
                    true
                }
                else -> false
            }
        }

        /**
         * Test durations in milliseconds: week and month SKUs give 5 minutes (300000), year SKUs
         * 30 minutes (1800000), and everything else 1 minute (60000).
         */
        fun getTestSkuTime(sku: String): Long {
            return when (sku) {
                SKU_NO_CARD_WEEK, SKU_WEEK, SKU_SPECIAL_WEEK,
                SKU_NO_CARD_MONTH, SKU_MONTH, SKU_SPECIAL_MONTH -> TimeUnit.MINUTES.toMillis(5)
                SKU_NO_CARD_YEAR, SKU_YEAR, SKU_SPECIAL_YEAR -> TimeUnit.MINUTES.toMillis(30)
                else -> TimeUnit.MINUTES.toMillis(1)
            }
        }
    }

    /**
     * Ranks products from one photo (1) up to yearly (5), so a larger weight means a longer or
     * bigger plan; unknown SKUs rank lowest at 0.
     */
    val weight: Int
        get() {
            return when (sku) {
                SKU_ONE_PHOTO -> 1
                SKU_FIVE_PHOTO -> 2
                SKU_NO_CARD_WEEK, SKU_WEEK, SKU_SPECIAL_WEEK -> 3
                SKU_NO_CARD_MONTH, SKU_MONTH, SKU_SPECIAL_MONTH -> 4
                SKU_NO_CARD_YEAR, SKU_YEAR, SKU_SPECIAL_YEAR -> 5
                else -> 0
            }
        }
}
