/*
 * A LiveData extension built on a self-removing observer.
 */
package com.pritano.models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Delivers the first value to the observer, then stops observing
fun <T> LiveData<T>.observeOnce(
    lifecycleOwner: LifecycleOwner,
    observer: Observer<T>
) {
    // The wrapper is bound to the owner's lifecycle, so if the owner is destroyed before any value
    // arrives, it is removed without the observer ever being called.
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(v: T) {
            observer.onChanged(v)
            // Removed after the first value, so later values never reach the observer.
            removeObserver(this)
        }
    })
}
