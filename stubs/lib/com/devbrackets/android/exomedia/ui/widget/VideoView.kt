// Stand-in for ExoMedia's VideoView (not served by this registry): hands playback on to the
// platform's MediaPlayer, drawing into a TextureView scaled by the ScaleType. A Uri from ExoPlayer's
// RawResourceDataSource (rawresource:///<id>) plays the raw resource.
package com.devbrackets.android.exomedia.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.devbrackets.android.exomedia.core.video.scale.ScaleType
import kotlin.math.max
import kotlin.math.min

open class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private val textureView = TextureView(context)
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var prepared = false
    private var playWhenReady = false
    private var pendingSeek = -1L
    private var looping = false
    private var scaleType = ScaleType.FIT_CENTER
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    val isPlaying: Boolean
        get() = prepared && player?.isPlaying == true

    /** In milliseconds. */
    val currentPosition: Long
        get() = if (prepared) player?.currentPosition?.toLong() ?: 0L else max(pendingSeek, 0L)

    /** Opens [uri]; it plays once start() is called (before or after it is prepared). */
    fun setVideoURI(uri: Uri?) {
        releasePlayer()
        if (uri == null) return
        val mp = MediaPlayer()
        player = mp
        try {
            // The platform names a raw resource android.resource://<package>/<id>.
            val source = if (uri.scheme == RAW_RESOURCE_SCHEME) {
                Uri.parse("android.resource://${context.packageName}/${uri.lastPathSegment}")
            } else uri
            mp.setDataSource(context, source)
            mp.isLooping = looping
            surface?.let { mp.setSurface(it) }
            mp.setOnPreparedListener { onPrepared(it) }
            mp.setOnVideoSizeChangedListener { _, width, height ->
                videoWidth = width
                videoHeight = height
                applyScale()
            }
            // A playback error is only logged here, and the true return tells MediaPlayer the
            // error is handled, so no completion follows; the callers of this view get no error
            // report, unlike ExoMedia's VideoView, which passes errors to its error listener.
            mp.setOnErrorListener { _, what, extra ->
                Log.w(TAG, "playback error $what/$extra for $uri")
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            // As a player reports a stream it cannot open: the view stays without video.
            Log.w(TAG, "cannot open $uri", e)
            releasePlayer()
        }
    }

    fun start() {
        playWhenReady = true
        if (prepared) player?.start()
    }

    fun pause() {
        playWhenReady = false
        if (prepared) player?.pause()
    }

    /** In milliseconds; before the video is prepared, it starts there. */
    fun seekTo(milliSeconds: Long) {
        if (prepared) player?.seekTo(milliSeconds.toInt()) else pendingSeek = milliSeconds
    }

    /** Stops and drops the video; setVideoURI opens another. */
    fun stopPlayback() {
        playWhenReady = false
        releasePlayer()
    }

    /** Frees the player; the surface belongs to the TextureView, which frees it when detached. */
    fun release() {
        stopPlayback()
    }

    /** As ExoPlayer's repeat modes: 0 plays once; 1 (one) and 2 (all) repeat this single video. */
    fun setRepeatMode(repeatMode: Int) {
        looping = repeatMode != 0
        player?.isLooping = looping
    }

    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
        applyScale()
    }

    private fun onPrepared(mp: MediaPlayer) {
        prepared = true
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek.toInt())
            pendingSeek = -1L
        }
        if (playWhenReady) mp.start()
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        prepared = false
        pendingSeek = -1L
        videoWidth = 0
        videoHeight = 0
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyScale()
    }

    // The TextureView stretches the frame to the view; the matrix gives it the size the ScaleType asks.
    private fun applyScale() {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        if (viewWidth <= 0f || viewHeight <= 0f || videoWidth <= 0 || videoHeight <= 0) return
        val fit = min(viewWidth / videoWidth, viewHeight / videoHeight)
        val scale: Float? = when (scaleType) {
            ScaleType.CENTER -> 1f
            ScaleType.CENTER_CROP -> max(viewWidth / videoWidth, viewHeight / videoHeight)
            ScaleType.CENTER_INSIDE -> min(fit, 1f)
            ScaleType.FIT_CENTER -> fit
            ScaleType.FIT_XY -> null
        }
        val matrix = Matrix()
        scale?.let { matrix.setScale(videoWidth * it / viewWidth, videoHeight * it / viewHeight, viewWidth / 2, viewHeight / 2) }
        textureView.setTransform(matrix)
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(surfaceTexture).also { player?.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        player?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    private companion object {
        const val TAG = "VideoView"
        const val RAW_RESOURCE_SCHEME = "rawresource"
    }
}
