/*
 * A text view that thickens glyphs by stroking their outlines on top of the fill, with a wider
 * stroke for heavier weights, set just before each draw.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class ButtonTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Setting this does not redraw the view by itself; callers need invalidate() to see the
     * change.
     */
    var fontWeight = ButtonFontWeight.NORMAL

    override fun onDraw(canvas: Canvas) {
        // This is the view's own paint, so the stroke settings stay on it after this draw.
        val paint: TextPaint = paint
        when (fontWeight) {
            ButtonFontWeight.LIGHTER -> {
                paint.strokeWidth = 0f
                paint.style = Paint.Style.FILL_AND_STROKE
            }
            ButtonFontWeight.NORMAL -> {
                paint.strokeWidth = 0.5f
                paint.style = Paint.Style.FILL_AND_STROKE
            }
            ButtonFontWeight.BOLD -> {
                paint.strokeWidth = 2.0f
                paint.style = Paint.Style.FILL_AND_STROKE
            }
        }
        // The stroke must be set before this call, because super.onDraw draws the text with this
        // paint.
        super.onDraw(canvas)
    }
}
