/*
 * Extension functions that render a view into a white-backed ARGB_8888 bitmap, or edit the view's
 * background as a GradientDrawable. One variant draws at the current size; the other first
 * measures the view unconstrained and lays it out at the origin. The background helpers reuse an
 * existing GradientDrawable, so a radius, stroke or fill set by one call survives the next. Any
 * other background is replaced by a new GradientDrawable.
 */
package com.ixrenix.apaas.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * 获取控件转成的 Bitmap 截图，控件至少先测量过尺寸（measure）
 *
 * it 必须是 measure() 过的，否则 width 和 height 默认值为 0
 */
fun View.toBitmap(): Bitmap? {
    // Returns null for an unmeasured or unlaid-out view, because createBitmap rejects a zero width
    // or height.
    if (width <= 0 || height <= 0) {
        return null
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The white fill makes transparent parts of the view come out white in the bitmap.
    canvas.drawColor(Color.WHITE)
    draw(canvas)
    return bitmap
}

/**
 * 获取控件转成的 Bitmap 截图，控件一般不需要先测量尺寸（measure）
 */
fun View.autoMeasureToBitmap(): Bitmap? {
    // UNSPECIFIED lets the view take its full wanted size, so a TextView measures to its whole
    // text on one line.
    measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    // layout copies the measured size into width and height; without it they stay 0 for a detached
    // view, and null would be returned.
    layout(0, 0, measuredWidth, measuredHeight)

    if (width <= 0 || height <= 0) {
        return null
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    draw(canvas)
    return bitmap
}

fun View.setCornerRadius(radius: Float = 0.0f): View {
    // A background of another type, such as a plain color drawable, is dropped, so its color is
    // lost.
    val gd = background as? GradientDrawable ?: GradientDrawable()
    gd.cornerRadius = radius
    background = gd
    return this
}

fun View.setBorder(borderWidth: Int = 0, borderColor: Int = 0): View {
    val gd = background as? GradientDrawable ?: GradientDrawable()
    gd.setStroke(borderWidth, borderColor)
    background = gd
    return this
}

fun View.setFillColor(bgColor: Int = 0): View {
    val gd = background as? GradientDrawable ?: GradientDrawable()
    gd.setColor(bgColor)
    background = gd
    return this
}

fun View.setDrawable(
    bgColor: Int = 0,
    borderWidth: Int = 0,
    borderColor: Int = 0,
    radius: Float = 0.0f
) {
    // All four properties are set on every call, so omitted arguments reset stroke, fill and
    // radius to 0, meaning transparent and square.
    val gd = background as? GradientDrawable ?: GradientDrawable()

    gd.setStroke(borderWidth, borderColor)
    gd.setColor(bgColor)
    gd.cornerRadius = radius
    background = gd
}
