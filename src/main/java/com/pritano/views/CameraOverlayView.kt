package com.pritano.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pritano.R
import com.pritano.utils.UIUtils

/**
 * Draws a tinted overlay across the whole view, with a transparent rounded rectangle cut out and
 * centred in it. The cut-out size and corner radius come from XML attributes, and its position is
 * recomputed on every size change.
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgPaint: Paint
    private val rectPaint: Paint

    private var bgBounds = Rect().apply { setEmpty() }
    val rect: RectF
    private var radius: Float

    init {
        setWillNotDraw(false)
        // The CLEAR transfer mode erases pixels only within the view's own layer, so a hardware
        // layer is needed to punch a see-through hole instead of painting over the window.
        setLayerType(LAYER_TYPE_HARDWARE, null)

        bgPaint = Paint().apply {
            color = UIUtils.getColor(R.color.camera_overlay_bg)
        }

        rectPaint = Paint().apply {
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        context.obtainStyledAttributes(
            attrs,
            R.styleable.CameraOverlayView
        ).run {
            // Missing attributes default to 0, which gives an empty rectangle and no cut-out.
            val width = getDimensionPixelSize(R.styleable.CameraOverlayView_coverRectWidth, 0)
            val height = getDimensionPixelSize(R.styleable.CameraOverlayView_coverRectHeight, 0)
            radius = getDimensionPixelSize(R.styleable.CameraOverlayView_coverRectRadius, 0).toFloat()
            recycle()

            rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bgBounds.set(0, 0, w, h)
        // Centres the cut-out: for an 800x600 rect in a 1080x1920 view, the left edge is 140 and
        // the top is 660. The public rect holds this position only after layout.
        rect.offsetTo(w/2f - rect.width()/2, h/2f - rect.height()/2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRect(bgBounds, bgPaint)
        canvas.drawRoundRect(rect, radius, radius, rectPaint)
    }

}
