/*
 * Maps the flags male and front to one of four drawables for each of three figure variants: full,
 * half and preview. Every method checks the cases in the same order.
 */
package com.pritano.helpers

import androidx.annotation.DrawableRes
import com.pritano.R

object GenderResourcesHelper {

    @DrawableRes
    fun getFigureImageResource(male: Boolean, front: Boolean): Int {
        // When both flags are false, no explicit branch matches and the else branch gives the
        // female back image.
        return when {
            male && front -> R.drawable.ic_male_front
            male && !front -> R.drawable.ic_male_back
            !male && front -> R.drawable.ic_female_front
            else -> R.drawable.ic_female_back
        }
    }

    @DrawableRes
    fun getHalfFigureImageResource(male: Boolean, front: Boolean): Int {
        return when {
            male && front -> R.drawable.ic_half_male_front
            male && !front -> R.drawable.ic_half_male_back
            !male && front -> R.drawable.ic_half_female_front
            else -> R.drawable.ic_half_female_back
        }
    }

    @DrawableRes
    fun getPreviewFigureImageResource(male: Boolean, front: Boolean): Int {
        return when {
            male && front -> R.drawable.ic_preview_male_front
            male && !front -> R.drawable.ic_preview_male_back
            !male && front -> R.drawable.ic_preview_female_front
            else -> R.drawable.ic_preview_female_back
        }
    }
}
