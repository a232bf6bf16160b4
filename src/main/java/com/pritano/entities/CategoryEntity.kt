/*
 * Describes a body region by a type code and a front or back side, optionally holding its scan
 * objects, and maps each type code to a title string resource.
 */
package com.pritano.entities

import androidx.annotation.StringRes
import com.pritano.R
import java.io.Serializable

data class CategoryEntity(
    val id: Int,
    val type: Int,
    val isFront: Boolean,
    val scanObjects: List<ScanObjectEntity>? = null
) : Serializable {

    /**
     * Gives 0 when the list is null.
     */
    val scanObjectsCount: Int get() = scanObjects?.size ?: 0

    companion object {
        const val TYPE_HEAD = 1
        const val TYPE_BODY = 2
        const val TYPE_LEFT_ARM = 3
        const val TYPE_RIGHT_ARM = 4
        const val TYPE_LEFT_LEG = 5
        const val TYPE_RIGHT_LEG = 6

        /**
         * Unknown type codes, such as 7, fall back to the head title.
         */
        @StringRes
        fun getTitleResIdByType(type: Int) =
            when (type) {
                TYPE_HEAD -> R.string.head
                TYPE_BODY -> R.string.body
                TYPE_LEFT_ARM -> R.string.left_arm
                TYPE_RIGHT_ARM -> R.string.right_arm
                TYPE_LEFT_LEG -> R.string.left_leg
                TYPE_RIGHT_LEG -> R.string.right_leg
                else -> R.string.head
            }
    }
}
