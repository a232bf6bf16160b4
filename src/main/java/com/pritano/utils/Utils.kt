/*
 * Clears Glide's image caches, with memory clearing on the calling thread and disk clearing on an
 * RxJava IO thread.
 */
package com.pritano.utils

import android.content.Context
import com.bumptech.glide.Glide
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object Utils {

    fun clearGlideMemoryCache(context: Context) {
        Glide.get(context.applicationContext).clearMemory()
    }

    fun clearGlideDiskCache(context: Context) {
        // Glide needs disk clearing to run off the main thread, so the work is subscribed on
        // Schedulers.io and this call returns immediately.
        Completable.fromCallable {
            Glide.get(context.applicationContext).clearDiskCache()
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun clearGlideCache(context: Context) {
        clearGlideMemoryCache(context)
        clearGlideDiskCache(context)
    }

}
