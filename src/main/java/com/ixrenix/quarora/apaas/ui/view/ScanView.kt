/*
 * Draws a scan-line bitmap that sweeps down the view over and over. Each onDraw moves the line and
 * posts the next redraw 20 ms later, so the loop runs for as long as isAnimated is true. Because
 * isAnimated starts true, the sweep begins on the first draw even without a call to
 * beginAnimation.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.utils.DisplayUtil

/**
 * 扫描view
 */
class ScanView constructor(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet) {

    private var isAnimated: Boolean = true

    private var lastOffset: Int = 0
    private var margin = DisplayUtil.dp2px(20f)

    private var lineRect: Rect = Rect()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (!isAnimated) {
            return
        }

        // The line moves 20 px every 20 ms frame (about 1000 px/s). Once it passes the view's
        // height, it restarts at offset 0.
        if (lastOffset > height) {
            // For example, with a height of 500 the offset runs 20, 40, ... 500, 520, and the next
            // frame resets it to 0.
            lastOffset = 0
        } else {
            lastOffset += 20
        }

        // The line is inset 20 dp from each side and is 10 dp tall, and the bitmap is stretched to
        // fill this rectangle.
        lineRect.left = margin
        lineRect.right = width - margin
        lineRect.top = lastOffset
        lineRect.bottom = lastOffset + DisplayUtil.dp2px(10f)

        val bmp = BitmapFactory.decodeResource(
            this.resources,
            R.drawable.scan_login_scan_line
        )
        canvas?.drawBitmap(bmp, null, lineRect, null)

        postInvalidateDelayed(20)
    }

    fun beginAnimation() {
        lastOffset = 0
        isAnimated = true

        postInvalidateDelayed(20)
    }

    fun stopAnimation() {
        lastOffset = 0
        isAnimated = false

        // This one extra redraw makes onDraw return early, so the view is repainted without the
        // line.
        postInvalidateDelayed(20)
    }
}
