/*
 * refreshView stores the progress share and colour string and asks for a redraw. onMeasure squares
 * the view, onLayout then calls the registered callback, and onDraw paints a background circle
 * with the coloured arc on top. The callback is nullable and may be set before or after layout.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

/**
 * 环形进度: a square ring with the progress (a share of the full turn, from the top) in the
 * given colour; after each layout the callback fits the texts inside.
 */
class XcCircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0f
    private var color = ""
    private var viewCallback: layoutCallback? = null

    fun setViewCallback(callback: layoutCallback?) {
        viewCallback = callback
    }

    fun refreshView(progress: Float, color: String) {
        this.progress = progress
        this.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is used only when it is positive and smaller than the width. So 300x200
        // becomes 200x200, and 300x0 becomes 300x300.
        val size = if (measuredHeight in 1 until measuredWidth) measuredHeight else measuredWidth
        setMeasuredDimension(size, size)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewCallback?.callback()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is a twelfth of the width, and the oval is inset by one stroke. With width
        // 240, the stroke is 20 and the oval spans 20..220.
        val stroke = width / 12f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.strokeCap = Paint.Cap.ROUND
        val oval = RectF(stroke, stroke, width - stroke, height - stroke)
        paint.color = resources.getColor(R.color.charg_bg)
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = if (color.isBlank()) resources.getColor(R.color.golden) else ColorUtil.parseColor(color)
        // The arc starts at 12 o'clock and sweeps clockwise, so progress 0.25 draws 90 degrees.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint)
    }

    interface layoutCallback {
        fun callback()
    }
}
