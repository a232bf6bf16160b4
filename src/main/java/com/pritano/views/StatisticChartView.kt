/*
 * Draws a ring chart around the view's text: a thin full circle, then two thick arcs whose sweeps
 * are the normal and defect shares of the total, while the text shows the total count. Counts and
 * colors come from XML attributes in the constructor, or later from setData, which stores them and
 * invalidates. onSizeChanged keeps bounds equal to the view size, and onDraw paints the circle
 * first and the arcs second, both measured from bounds.
 */
package com.pritano.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.pritano.R
import com.pritano.utils.UIUtils

class StatisticChartView : AppCompatTextView {

    /**
     * Set only in onSizeChanged, so it stays empty until the first layout.
     */
    private val bounds: RectF = RectF()
    private var totalStrokeWidth: Float
    private var dataStrokeWidth: Float
    private var paddingBetweenCircles: Float

    private var totalCount: Long = 0
    private var normalCount: Long = 0
    private var defectsCount: Long = 0

    private var totalLinePaint: Paint
    private var normalLinePaint: Paint
    private var defectsLinePaint: Paint

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)

    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        paddingBetweenCircles = UIUtils.dpToPx(context, 5f)
        totalStrokeWidth = UIUtils.dpToPx(context, 2f)
        dataStrokeWidth = UIUtils.dpToPx(context, 5f)

        // Makes sure onDraw runs, so the circle and arcs are painted over the text.
        this.setWillNotDraw(false)

        val array = context.obtainStyledAttributes(attrs,
                R.styleable.StatisticChartView)
        // Colors and counts are read by styleable index; a missing attribute gives 0.
        val colorTotal = array.getColor(4, 0)
        val colorNormal = array.getColor(2, 0)
        val colorDefects = array.getColor(0, 0)

        totalCount = array.getInt(5, 0).toLong()
        normalCount = array.getInt(3, 0).toLong()
        defectsCount = array.getInt(1, 0).toLong()
        array.recycle()

        totalLinePaint = Paint().apply {
            isAntiAlias = true
            color = colorTotal
            strokeWidth = totalStrokeWidth
            style = Paint.Style.STROKE
        }

        normalLinePaint = Paint().apply {
            isAntiAlias = true
            color = colorNormal
            strokeWidth = dataStrokeWidth
            style = Paint.Style.STROKE
        }

        defectsLinePaint = Paint().apply {
            isAntiAlias = true
            color = colorDefects
            strokeWidth = dataStrokeWidth
            style = Paint.Style.STROKE
        }

        // setData runs only for a positive XML total, which also writes that total into the text.
        if (totalCount > 0) {
            setData(totalCount, normalCount, defectsCount)
        }
    }

    fun setData(total: Long, normal: Long, defects: Long) {
        totalCount = total
        normalCount = normal
        defectsCount = defects
        text = total.toString()
        invalidate()
    }

    /**
     * Returns value as a percent of totalCount. For example, total 200 and value 50 give 2 per
     * percent, so the result is 25. A zero total returns 0 rather than dividing by zero.
     */
    private fun getPercent(value: Long): Float {
        val percent = totalCount / 100f

        return if (percent > 0f) value / percent else 0f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTotal(canvas)
        drawChart(canvas)
    }

    private fun drawTotal(canvas: Canvas) {
        // Leaves room for the circle stroke, the gap and the arc stroke. For example, a 100 px
        // wide view with 2, 5 and 5 px gives a radius of 38. Only the width is used.
        val radius = bounds.width() / 2f - totalStrokeWidth - paddingBetweenCircles - dataStrokeWidth
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, totalLinePaint)
    }

    private fun drawChart(canvas: Canvas) {
        // The oval is inset by the arc stroke width so the thick stroke is not clipped at the view
        // edges.
        val newBounds = RectF(
                bounds.left + dataStrokeWidth,
                bounds.top + dataStrokeWidth,
                bounds.right - dataStrokeWidth,
                bounds.bottom - dataStrokeWidth)

        var normalPercent: Float
        val defectsPercent = getPercent(defectsCount)

        // With no total, normal fills the whole ring and defects get 0, so the empty chart is one
        // full arc.
        normalPercent = if (totalCount > 0) {
            getPercent(normalCount)
        } else {
            100f
        }

        var normalSweepAngle = 360 * (normalPercent / 100f)
        var defectsSweepAngle = 360 * (defectsPercent / 100f)

        // The larger arc starts at START_ANGLE; the smaller one follows it.
        // When both are present, a gap of PADDING_ANGLE is left between them.
        var startAngle = START_ANGLE
        var resultPointAngle = START_ANGLE
        // Example: total 100, normal 70 and defects 30 give sweeps of 252 and 108. Defects start
        // at 312; normal is cut to 248 and starts at 62, which leaves 2-degree gaps at 310 and at
        // 60.
        if (normalPercent > defectsPercent) {
            resultPointAngle = startAngle + normalSweepAngle
            if (defectsPercent > 0) {
                normalSweepAngle -= PADDING_ANGLE * 2
                startAngle += PADDING_ANGLE
            }
        } else if (normalPercent < defectsPercent) {
            startAngle = resultPointAngle + defectsSweepAngle
            if (normalPercent > 0) {
                defectsSweepAngle -= PADDING_ANGLE * 2
                resultPointAngle += PADDING_ANGLE
            }
        } else {
            resultPointAngle = startAngle + normalSweepAngle
            normalSweepAngle -= PADDING_ANGLE
            startAngle += PADDING_ANGLE / 2
        }

        canvas.drawArc(newBounds, startAngle, normalSweepAngle, false, normalLinePaint)
        canvas.drawArc(newBounds, resultPointAngle, defectsSweepAngle, false, defectsLinePaint)
    }

    companion object {
        private const val START_ANGLE = 60f
        private const val PADDING_ANGLE = 2f
    }
}
