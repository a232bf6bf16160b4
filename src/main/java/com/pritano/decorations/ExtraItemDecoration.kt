/*
 * Draws a strip after each RecyclerView item, below it in vertical mode or to its right otherwise,
 * and reserves matching space in the item's offsets. A Builder gathers the fixed size, color,
 * margins and show-last flag, then attaches optional per-position providers that take precedence
 * over those fixed values when set. getItemOffsets and onDraw use the same visibility check and
 * size lookup, so each strip is painted into exactly the space added to its item.
 */
package com.pritano.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView

import com.pritano.utils.UIUtils

class ExtraItemDecoration private constructor(
        private val orientation: Int,
        private val size: Int,
        @param:ColorInt private val color: Int,
        private val leftMargin: Int,
        private val rightMargin: Int,
        private val showLast: Boolean
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { isAntiAlias = true }
    /**
     * Each provider stays null unless set through the Builder; a null provider means the fixed
     * constructor value applies.
     */
    private var visibilityProvider: VisibilityProvider? = null
    private var marginsProvider: MarginsProvider? = null
    private var colorProvider: ColorProvider? = null
    private var sizeProvider: SizeProvider? = null
    private var drawProvider: DrawProvider? = null

    private fun getSize(parent: RecyclerView, position: Int) =
            sizeProvider?.getDecorationSize(parent, position) ?: size

    @ColorInt
    private fun getColor(parent: RecyclerView, position: Int) =
            colorProvider?.getDecorationColor(parent, position) ?: color

    /**
     * A provider that returns null falls back to the fixed margins, given as a (left, right) pair.
     */
    private fun getMargins(parent: RecyclerView, position: Int) =
            marginsProvider?.getDecorationMargins(parent, position) ?: (leftMargin to rightMargin)

    private fun setProviders(vProvider: VisibilityProvider?, mProvider: MarginsProvider?, cProvider: ColorProvider?, sProvider: SizeProvider?, dProvider: DrawProvider?) {
        visibilityProvider = vProvider
        marginsProvider = mProvider
        colorProvider = cProvider
        sizeProvider = sProvider
        drawProvider = dProvider
    }

    /**
     * Adds the strip size to the bottom edge in vertical mode and to the right edge otherwise,
     * only for items whose strip is shown; views with no adapter position get no extra space.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.adapter == null) {
            return
        }
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter!!.itemCount
        if (position != RecyclerView.NO_POSITION && !shouldHideDecoration(position, itemCount, parent)) {
            if (orientation == VERTICAL) {
                outRect.bottom += getSize(parent, position)
            } else {
                outRect.right += getSize(parent, position)
            }
        }
    }

    /**
     * Without a visibility provider, only the last item is hidden unless showLast was set: with 5
     * items, position 4 gets no strip. A provider, when present, decides alone, including for the
     * last item.
     */
    private fun shouldHideDecoration(position: Int, itemCount: Int, recyclerView: RecyclerView): Boolean {
        return visibilityProvider?.shouldHideDivider(recyclerView, position) ?: (!showLast && position >= itemCount - 1)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (parent.layoutManager == null || parent.adapter == null) {
            return
        }
        val itemCount = parent.adapter?.itemCount ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && !shouldHideDecoration(position, itemCount, parent)) {
                // These bounds include the offsets reserved in getItemOffsets, so with this as the
                // only decoration a vertical item whose view ends at y 200 with size 2 has a
                // decorated bottom of 202, and the strip spans 200 to 202.
                val childBounds = Rect().apply { parent.getDecoratedBoundsWithMargins(child, this) }
                drawDecoration(canvas, childBounds, position, parent)
            }
        }
    }

    /**
     * Both orientations place the strip in the last size pixels along the main axis, and the
     * margins inset it across the other axis. In horizontal mode the left margin trims the top and
     * the right margin trims the bottom.
     */
    private fun drawDecoration(canvas: Canvas, childBounds: Rect, position: Int, parent: RecyclerView) {
        val (marginLeft, marginRight) = getMargins(parent, position)
        val size = getSize(parent, position)
        val decoratedRect: Rect
        if (orientation == VERTICAL) {
            decoratedRect = Rect(childBounds.left + marginLeft, childBounds.bottom - size,
                    childBounds.right - marginRight, childBounds.bottom)
        } else {
            decoratedRect = Rect(childBounds.right - size, childBounds.top + marginLeft,
                    childBounds.right, childBounds.bottom - marginRight)
        }
        // When a draw provider is set, it paints the rect itself with the shared paint and the
        // color lookup is skipped; otherwise the rect is filled with the per-position or fixed
        // color.
        drawProvider?.let { drawProvider?.drawDecoration(parent, position, canvas, paint, decoratedRect) } ?: run {
            paint.color = getColor(parent, position)
            canvas.drawRect(decoratedRect, paint)
        }
    }

    /**
     * Each setter returns the builder for chaining. Untouched values default to vertical, 1 pixel,
     * color value 0, no margins and the last strip hidden.
     */
    class Builder(val context: Context) {
        private var orientation = VERTICAL
        private var size = 1
        private var color = 0
        private var leftMargin = 0
        private var rightMargin = 0
        private var showLast = false
        private var visibilityProvider: VisibilityProvider? = null
        private var marginsProvider: MarginsProvider? = null
        private var colorProvider: ColorProvider? = null
        private var sizeProvider: SizeProvider? = null
        private var drawProvider: DrawProvider? = null

        fun orientation(value: Int): Builder {
            orientation = value
            return this
        }

        fun size(value: Int): Builder {
            size = value
            return this
        }

        /**
         * Converts density-independent pixels to whole pixels through UIUtils before storing, so
         * the stored size is in pixels.
         */
        fun sizeInDp(valueDp: Float): Builder {
            return size(UIUtils.dpToPxInt(valueDp))
        }

        fun sizeProvider(provider: SizeProvider?): Builder {
            sizeProvider = provider
            return this
        }

        fun color(value: Int): Builder {
            color = value
            return this
        }

        fun colorRes(@ColorRes colorRes: Int): Builder {
            color = UIUtils.getColor(colorRes)
            return this
        }

        fun colorProvider(provider: ColorProvider?): Builder {
            colorProvider = provider
            return this
        }

        fun margins(leftMargin: Int, rightMargin: Int): Builder {
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
            return this
        }

        fun marginsInDp(leftMarginDp: Float, rightMarginDp: Float): Builder {
            margins(UIUtils.dpToPxInt(leftMarginDp), UIUtils.dpToPxInt(rightMarginDp))
            return this
        }

        fun marginsProvider(provider: MarginsProvider?): Builder {
            marginsProvider = provider
            return this
        }

        fun showLast(): Builder {
            showLast = true
            return this
        }

        fun visibilityProvider(provider: VisibilityProvider?): Builder {
            visibilityProvider = provider
            return this
        }

        fun drawProvider(provider: DrawProvider?): Builder {
            drawProvider = provider
            return this
        }

        /**
         * Providers are attached right after construction through setProviders. build does not
         * reset any field, so later calls produce decorations with the same settings.
         */
        fun build(): ExtraItemDecoration {
            val extraItemDecoration = ExtraItemDecoration(orientation, size, color, leftMargin, rightMargin, showLast)
            extraItemDecoration.setProviders(visibilityProvider, marginsProvider, colorProvider, sizeProvider, drawProvider)
            return extraItemDecoration
        }
    }

    /**
     * Returning true removes both the reserved space and the drawing for that position.
     */
    interface VisibilityProvider {
        fun shouldHideDivider(recyclerView: RecyclerView, position: Int): Boolean
    }

    /**
     * The pair is (left, right) in pixels; in horizontal mode it is applied to the top and bottom.
     */
    interface MarginsProvider {
        fun getDecorationMargins(recyclerView: RecyclerView, position: Int): Pair<Int, Int>?
    }

    interface ColorProvider {
        @ColorInt
        fun getDecorationColor(recyclerView: RecyclerView, position: Int): Int
    }

    interface SizeProvider {
        fun getDecorationSize(recyclerView: RecyclerView, position: Int): Int
    }

    /**
     * Receives the already computed rect, margins included, along with the decoration's shared
     * paint.
     */
    interface DrawProvider {
        fun drawDecoration(recyclerView: RecyclerView, position: Int, canvas: Canvas, paint: Paint, decoratedRect: Rect)
    }

    /**
     * Any orientation value other than VERTICAL is handled like HORIZONTAL by the offset and
     * drawing code.
     */
    companion object {
        const val VERTICAL = 1
        const val HORIZONTAL = 2
    }
}
