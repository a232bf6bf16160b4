/*
 * Describes one list item: type holds a TYPE_ code, tag names the item's purpose, and value
 * carries untyped data; items default to clickable and visible.
 */
package com.pritano.entities

/**
 * A titleResId of 0 and a null value are the defaults when an item sets neither.
 */
data class ProfileEntity(
    val type: Int,
    val tag: Tag,
    val titleResId: Int = 0,
    val value: Any? = null,
    val clickable: Boolean = true,
    val visible: Boolean = true
) {
    /**
     * Plain Int codes, so the type field accepts any Int, not just these.
     */
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_HEADER = 1
        const val TYPE_INPUT_ROW = 2
        const val TYPE_BANNER = 3
        const val TYPE_SWITCH_ROW = 4
        const val TYPE_ROW = 5
        const val TYPE_FREE_RESULT = 6
        const val TYPE_SKIN_TYPE = 7
    }

    enum class Tag {
        NONE,
        PLAN,
        PLAN_PHOTOS,
        PLAN_LEFT_PHOTOS,
        GET_FREE_RESULT,
        BANNER,
        SKIN_TYPE,
        GENDER,
        NOTIFICATIONS,
        TERMS,
        PRIVACY_POLICY,
        PURCHASES_INFO,
        GET_LOGS,
        START_ONBOARDING,
        PURCHASES_SANDBOX,
        SCAN_PHOTO_SANDBOX,
        NOTIFICATION_DATE_SANDBOX,
        SUBSCRIBE,
    }

    /**
     * Separate from Tag; no field of this class holds an Origin.
     */
    enum class Origin {
        SKIN_TYPE_TEST,
        SKIN_TYPE_INFO,
        SKIN_TYPE_TEST_TRY_AGAIN,
    }
}
