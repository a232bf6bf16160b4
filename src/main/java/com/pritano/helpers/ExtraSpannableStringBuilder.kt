/*
 * Wraps a SpannableStringBuilder made from the given text and attaches bold, colour, image,
 * clickable or blur spans to it. Spans go either on an explicit range or on the first match of a
 * substring. The text-based methods turn the match into a range whose last value is the exclusive
 * end, then call the range overloads. Every span passes through setSpan, which silently drops
 * invalid ranges. Each setter returns this for chaining, and build hands back the same spannable
 * instance, so spans added after build still show up on it.
 */
package com.pritano.helpers

import android.graphics.BlurMaskFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MaskFilterSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.ColorInt

class ExtraSpannableStringBuilder(text: String) {

    private val spannable = SpannableStringBuilder(text)

    // The returned range's last value is the exclusive end of the match
    private fun find(text: String, ignoreCase: Boolean): IntRange? = spannable
            .indexOf(text, 0, ignoreCase)
            .takeIf { it != -1 }
            ?.let { startIndex -> IntRange(startIndex, startIndex + text.length) }

    /**
     * Accepts only non-empty ranges inside 0..length, with last read as an exclusive end. On
     * "abc", 1..3 passes but 3..3 fails. A caller passing 0..2 styles only the characters at
     * indices 0 and 1.
     */
    private fun validateSpanRange(range: IntRange) = range.first >= 0 && range.last >= 0
            && range.first < range.last && range.first <= spannable.length && range.last <= spannable.length

    private fun setSpan(span: Any, range: IntRange) {
        if (validateSpanRange(range)) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either boundary outside the
            // span.
            spannable.setSpan(span, range.first, range.last, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun setBold(text: String, ignoreCase: Boolean = false): ExtraSpannableStringBuilder {
        // Only the first match, searched from index 0, is styled. With no match the text is left
        // unchanged.
        find(text, ignoreCase)?.let { setBold(it) }
        return this
    }

    fun setImage(text: String, drawable: Drawable, ignoreCase: Boolean = false): ExtraSpannableStringBuilder {
        find(text, ignoreCase)?.let { setImage(it, drawable) }
        return this
    }

    fun setTextColor(text: String, @ColorInt color: Int, ignoreCase: Boolean = false): ExtraSpannableStringBuilder {
        find(text, ignoreCase)?.let { setColor(it, color) }
        return this
    }

    fun setBoldAndColor(text: String, @ColorInt color: Int, ignoreCase: Boolean = false): ExtraSpannableStringBuilder {
        // Two separate spans are attached to the same matched range.
        find(text, ignoreCase)?.let { setColor(it, color); setBold(it) }
        return this
    }

    fun setColor(range: IntRange, @ColorInt color: Int): ExtraSpannableStringBuilder {
        setSpan(ForegroundColorSpan(color), range)
        return this
    }

    fun setClickable(text: String, ignoreCase: Boolean = false, @ColorInt color: Int, clickListener: (View) -> Unit): ExtraSpannableStringBuilder {
        find(text, ignoreCase)?.let { setClickable(it, color, clickListener) }
        return this
    }

    fun setBold(range: IntRange): ExtraSpannableStringBuilder {
        setSpan(StyleSpan(Typeface.BOLD), range)
        return this
    }

    fun setClickable(range: IntRange, @ColorInt color: Int, clickListener: (View) -> Unit): ExtraSpannableStringBuilder {
        setSpan(InnerClickableSpan(color, clickListener), range)
        return this
    }

    fun setImage(range: IntRange, drawable: Drawable): ExtraSpannableStringBuilder {
        setSpan(ImageSpan(drawable), range)
        return this
    }

    fun setBlur(range: IntRange, radius: Float): ExtraSpannableStringBuilder {
        setSpan(MaskFilterSpan(BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)), range)
        return this
    }

    fun build(): SpannableStringBuilder = spannable

    /**
     * Forwards clicks to the supplied lambda and draws the text in its own colour instead of the
     * default link colour.
     */
    private class InnerClickableSpan(
            @ColorInt private val spanColor: Int,
            private val spanClickListener: (View) -> Unit
    ) : ClickableSpan() {

        override fun onClick(view: View) {
            spanClickListener.invoke(view)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The superclass draw state runs first so that spanColor overwrites the colour it
            // sets, while its other link styling is kept.
            super.updateDrawState(ds)
            ds.color = spanColor
        }
    }
}
