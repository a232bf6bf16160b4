/*
 * Turns a progress indicator on through the given provider when a stream is subscribed and off
 * when it succeeds, completes or fails, for each of the three stream kinds. The toggles run as
 * side effects, so values and errors pass through unchanged.
 */
package com.pritano.rx

import com.pritano.interfaces.ProgressProvider
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource

class ProgressTransformer<T>(private val progress: ProgressProvider) : BaseTransformer<T>() {

    override fun apply(upstream: Single<T>): SingleSource<T> = upstream
        .doOnSubscribe { progress.toggleProgress(true) }
        .doOnError { progress.toggleProgress(false) }
        .doOnSuccess { progress.toggleProgress(false) }

    /**
     * For an Observable, the indicator stays on across all emitted items and is turned off only on
     * completion or error.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream
        .doOnSubscribe { progress.toggleProgress(true) }
        .doOnError { progress.toggleProgress(false) }
        .doOnComplete { progress.toggleProgress(false) }

    override fun apply(upstream: Completable): CompletableSource = upstream
        .doOnSubscribe { progress.toggleProgress(true) }
        .doOnError { progress.toggleProgress(false) }
        .doOnComplete { progress.toggleProgress(false) }
}
