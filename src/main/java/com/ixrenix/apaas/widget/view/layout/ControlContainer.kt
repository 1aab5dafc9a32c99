/*
 * Lets a container view paint thin separator bars under its qualifying rows, while implementers
 * may override whether the last row gets a bar, the bar color and a horizontal inset. drawSepLines
 * finds the view that really holds the rows, gets the bar rectangles from ctrlSepLinesFrame,
 * shifts them and fills each one with a single paint between save and restore.
 */
package com.ixrenix.apaas.widget.view.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup

import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.layout.ScrollViewS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.widget.view.FormPanel

interface ControlContainer {
    //绘制分割线
    fun isDrawLastItem(): Boolean = false

    fun getLineColor(): Int = ThemeColor.flatLightGray()

    fun getRadius(): Float = 0f

    fun drawSepLines(canvas: Canvas, rect: Rect) {
        var viewGroup = this as? ViewGroup ?: return
        var frame = rect
        if (viewGroup is ScrollViewS || viewGroup is FormPanel) {
            // A scroll view or form panel keeps its rows in its first YogaLayoutS child, so the
            // bars are measured against that child and its own bounds. With no such child, nothing
            // is drawn.
            viewGroup = viewGroup.subViews().find { it is YogaLayoutS } as? ViewGroup ?: return
            frame = Rect(viewGroup.left, viewGroup.top, viewGroup.right, viewGroup.bottom)
        }
        // The rectangles are in the row holder's child coordinates. If the holder's top differs
        // from the passed rect's top, they are pushed down by the holder's top: with a holder top
        // of 40 and a rect top of 0, every bar moves down 40 px.
        val displacemnet = if (viewGroup.top == rect.top) 0 else viewGroup.top
        val sepLineRectFrame = viewGroup.ctrlSepLinesFrame(frame, isDrawLast = isDrawLastItem())
        val paint = Paint()
        paint.color = getLineColor()
        canvas.save()
        sepLineRectFrame.map {
            it.top += displacemnet
            it.bottom += displacemnet
            canvas.drawRect(it, paint)
        }
        canvas.restore()
    }
}
