/*
 * Sets every duration to zero and turns change animations off, so changed items are rebound in
 * place without a cross-fade.
 */
package com.pritano.decorations

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * An item animator that shows every change at once, so list updates do not flash.
 */
class NoAnimationItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
        addDuration = 0
        removeDuration = 0
        moveDuration = 0
        changeDuration = 0
    }
}
