/*
 * Lets a subscription add itself to a composite disposable within a call chain.
 */
package com.pritano.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}
