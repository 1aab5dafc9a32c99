/*
 * refreshView stores progress and colour and redraws. onDraw draws the track and the filled part
 * as round-capped lines as thick as the view.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

/**
 * 条形进度: a rounded track with the progress (0..1) drawn over it in the given colour.
 */
class XcLineProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0f
    private var color = ""

    fun refreshView(progress: Float, color: String) {
        this.progress = progress
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = height.toFloat()
        // The line is inset by half the height so that the round caps end at the view's edges. A
        // 200x20 view draws from 10 to 190.
        val y = height / 2f
        val start = y
        val end = width - y
        paint.color = resources.getColor(R.color.charg_bg)
        canvas.drawLine(start, y, end, y, paint)
        // Zero or negative progress skips the bar. Progress 0.5 on that view ends the bar at 10 +
        // 180 * 0.5 = 100.
        if (progress > 0f) {
            paint.color = if (color.isBlank()) resources.getColor(R.color.golden) else ColorUtil.parseColor(color)
            canvas.drawLine(start, y, start + (end - start) * progress, y, paint)
        }
    }
}
