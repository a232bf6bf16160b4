/*
 * Lists purchase states, each with its own numeric code.
 */
package com.pritano.billing.entities

enum class BillingPurchaseState(val value: Int) {
    UNSPECIFIED(-1),
    PURCHASED(0),
    PENDING(1);
    
    companion object {
        /**
         * Scans the entries in order, so an unmatched value such as 2 gives null rather than
         * UNSPECIFIED.
         */
        fun fromValue(value: Int): BillingPurchaseState? {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return null
        }
    }
}
