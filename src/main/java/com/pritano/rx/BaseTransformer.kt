/*
 * Lets one object transform Single, Observable and Completable streams alike, keeping the element
 * type.
 */
package com.pritano.rx

import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer

abstract class BaseTransformer<T> : SingleTransformer<T, T>, ObservableTransformer<T, T>,
    CompletableTransformer
