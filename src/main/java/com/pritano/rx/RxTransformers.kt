/*
 * Builds transformers that run a stream's subscription work on one scheduler and deliver its
 * results on another. Every preset delivers on the Android main thread. The constructor is
 * private, so instances come only from the companion functions, which also hand out progress
 * transformers.
 */
package com.pritano.rx

import android.app.Activity
import com.pritano.interfaces.ProgressProvider
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxTransformers<T> private constructor(
    private val subscribeOnScheduler: Scheduler,
    private val observeOnScheduler: Scheduler
) : BaseTransformer<T>() {

    companion object {
        /**
         * Upstream work runs on the IO scheduler, and callbacks arrive on the main thread.
         */
        fun <T> io(): RxTransformers<T> = RxTransformers(Schedulers.io(), AndroidSchedulers.mainThread())

        fun <T> computation(): RxTransformers<T> =
            RxTransformers(Schedulers.computation(), AndroidSchedulers.mainThread())

        fun <T> main(): RxTransformers<T> =
            RxTransformers(AndroidSchedulers.mainThread(), AndroidSchedulers.mainThread())

        fun <T> progress(progress: ProgressProvider): ProgressTransformer<T> =
            ProgressTransformer(progress)

        /**
         * Throws IllegalArgumentException when the transformer is built, not at subscription, if
         * the activity does not implement ProgressProvider.
         */
        fun <T> progress(activity: Activity): ProgressTransformer<T> =
            if (activity is ProgressProvider) {
                ProgressTransformer(activity)
            } else {
                throw IllegalArgumentException("activity is not a progress provider")
            }
    }

    /**
     * subscribeOn applies to the upstream wherever it sits in the chain, while observeOn moves
     * only downstream signals to the observe scheduler.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)

    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)

    override fun apply(upstream: Completable): CompletableSource =
        upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)

}
