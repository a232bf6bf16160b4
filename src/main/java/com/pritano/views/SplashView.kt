/*
 * Shows a splash layout that, after a delay, removes itself from its parent and then calls the
 * complete listener. Detaching the view disposes a pending timer, so a splash detached before the
 * delay ends does not notify the listener.
 */
package com.pritano.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pritano.R
import com.pritano.rx.RxTransformers

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SplashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	ConstraintLayout(context, attrs, defStyleAttr) {

	interface CompleteListener {
		fun onSplashComplete()
	}

	private var hideDisposable: Disposable? = null
	private var completeListener: CompleteListener? = null

	companion object {
		private const val DEFAULT_TIMEOUT = 2500L
	}

	init {
		LayoutInflater.from(context).inflate(R.layout.view_splash, this, true)
	}

	override fun onDetachedFromWindow() {
		hideDisposable?.dispose()
		super.onDetachedFromWindow()
	}

	fun setCompleteListener(listener: CompleteListener) {
		completeListener = listener
	}

	fun start(timeout: Long = DEFAULT_TIMEOUT) {
		// When the delay passes, the view is removed first and the listener is called afterwards;
		// the default delay is 2500 ms.
		hideDisposable = Single.just(true)
			.delay(timeout, TimeUnit.MILLISECONDS)
			.compose(RxTransformers.io())
			.doOnSuccess {
				(parent as? ViewGroup)?.removeView(this)
				completeListener?.onSplashComplete()
			}
			.subscribe()
	}
}
