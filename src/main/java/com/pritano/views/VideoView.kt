/*
 * Ties an ExoMedia video view to an Android Lifecycle. Once setLifecycle registers the observer, a
 * pause saves the position and pauses, a resume seeks back and restarts, and a lifecycle destroy
 * releases the player. setVideoResource plays a raw resource through its built URI, and the
 * companion re-exports player constants for callers.
 */
package com.pritano.views

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.devbrackets.android.exomedia.core.video.scale.ScaleType
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource

class VideoView : com.devbrackets.android.exomedia.ui.widget.VideoView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var lifecycle: Lifecycle? = null
    /**
     * Position saved on pause; 0 means there is nothing to resume.
     */
    internal var currPosition: Long = 0

    /**
     * Lazy, so the same observer instance is added in setLifecycle and removed in destroy.
     */
    private val lifecycleObserverLazy = lazy {
        object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Only a playing video is recorded, so a video that was already paused stays
                // paused on resume.
                if (isPlaying) {
                    currPosition = currentPosition
                    pause()
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Resume only after a saved position above 0. currPosition is reset afterwards, so
                // a video paused later is not started again.
                if (currPosition > 0) {
                    seekTo(currPosition)
                    start()
                    currPosition = 0
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                destroy()
            }
        }
    }

    private val lifecycleObserver: LifecycleObserver by lifecycleObserverLazy

    /**
     * Only the last lifecycle passed is kept, so destroy removes the observer from that one alone.
     */
    fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        this.lifecycle?.addObserver(lifecycleObserver)
    }


    fun setVideoResource(resId: Int) {
        setVideoURI(RawResourceDataSource.buildRawResourceUri(resId))
    }

    /**
     * Unregisters first so no later lifecycle event reaches a released player. Also called from
     * ON_DESTROY.
     */
    fun destroy() {
        lifecycle?.let {
            it.removeObserver(lifecycleObserver)
        }
        stopPlayback()
        release()
    }


    companion object {
        const val REPEAT_MODE_ALL = Player.REPEAT_MODE_ALL
        val CENTER_CROP = ScaleType.CENTER_CROP
    }
}
