/*
 * Draws a gauge as two stroked arcs that share one bounds rect: a fixed 233° track and a progress
 * arc of that angle times progress. refreshView stores progress and color and invalidates, and
 * onDraw rebuilds the paints and shader from them on each pass. onMeasure forces a square, and
 * onLayout then calls the optional callback.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

/**
 * 半圆进度
 **/
class XcSemicircleProgress : View {
    val TAG = "XcSemicircleProgress"

    // 圆环的进度条粗细
    val LineWidth = 5f

    var color = ""

    /**
     * Fraction of the 233° track to fill; 0.5 sweeps 116.5° and ends at 269.9°, the top of the
     * arc.
     */
    private var progress = 0f

    private val typeArrayDeep: TypedArray = resources.obtainTypedArray(R.array.distinct)

    private val typeArrayLight: TypedArray = resources.obtainTypedArray(R.array.pastel)

    var viewCallback: XcCircleProgress.layoutCallback? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.d(TAG, "width: " + measuredWidth + " ; height: " + measuredHeight)

        // Uses the height only when it is non-zero and smaller than the width; for example,
        // 400x300 gives size 300 and a 262x262 view.
        val size = (if (1 <= measuredHeight && measuredHeight < measuredWidth) measuredHeight else measuredWidth).toFloat()

        var height = (size - (size / 8)).toInt()
        // 未测得尺寸时使用默认大小
        if (height == 0) {
            // Taken when the chosen side is 0 or 1 px, because seven eighths of it truncates to 0.
            height = 297
        }
        val width = height
        setMeasuredDimension(width, height)
    }

    /**
     * 这个就是获取MeasureSpec对应的mode。
     */
    private fun getMode(measureSpec: Int): String {
        val mode = MeasureSpec.getMode(measureSpec)
        var modeStr = "UNKOWN"
        when (mode) {
            MeasureSpec.UNSPECIFIED -> modeStr = "UNSPECIFIED"
            MeasureSpec.EXACTLY -> modeStr = "EXACTLY"
            MeasureSpec.AT_MOST -> modeStr = "AT_MOST"
        }
        return modeStr
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (viewCallback != null) {
            viewCallback?.callback()
        }
    }

    fun refreshView(progress: Float, color: String) {
        this.progress = progress
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d(TAG, "onDraw")
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        val strokeWidth = DisplayUtil.dp2px(LineWidth).toFloat()
        paint.strokeWidth = strokeWidth
        paint.color = resources.getColor(R.color.charg_bg)
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        // Moves the square bounds down by an eighth of the height, so the circle's lower part
        // crosses the view's bottom edge, inside the arc's open gap.
        val offset = (measuredHeight / 8).toFloat()
        val left = strokeWidth
        val top = strokeWidth + offset
        val right = measuredWidth - strokeWidth
        val bottom = measuredWidth - strokeWidth + offset
        // Both arcs start at 153.4°, clockwise from 3 o'clock; the track ends at 386.4°, which is
        // 26.4°, leaving a 127° gap centred on the bottom.
        val arcSize = RectF(left, top, right, bottom)
        //参数一是RectF对象，一个矩形区域椭圆形的界限用于定义在形状、大小、电弧，
        //参数二是起始角(度)在电弧的开始，
        //参数三是扫描角(度)开始顺时针测量的
        //参数4如果这是真正的包括中心的形状，如果这是假的这个弧形只是画电弧
        canvas?.drawArc(arcSize, 153.4f, 233f, false, paint)


        val progressPaint = Paint()
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = strokeWidth
        // A blank color blends the golden resource into entry 6 of the distinct array, or 0 if
        // that entry is absent; otherwise both ends share the parsed color, so the stroke is
        // solid.
        val sweepGradient: SweepGradient = if (color.isBlank()){
            SweepGradient(
                (measuredWidth / 2.0).toFloat(),
                (measuredHeight / 2.0).toFloat(),
                resources.getColor(R.color.golden),
                typeArrayDeep.getColor(6, 0)
            )
        } else {
            SweepGradient(
                (measuredWidth / 2.0).toFloat(),
                (measuredHeight / 2.0).toFloat(),
                ColorUtil.parseColor(color),
                ColorUtil.parseColor(color)
            )
        }

        //旋转，设置结束起始位置
        val rotateMatrix = Matrix()
        // A sweep gradient starts at 3 o'clock; rotating it 130° moves its start and its wrap seam
        // to 130°, inside the arc's bottom gap, so the visible arc shades smoothly from the start
        // color to the end color.
        rotateMatrix.setRotate(130f, (measuredWidth / 2.0).toFloat(), (measuredHeight / 2.0).toFloat())
        sweepGradient.setLocalMatrix(rotateMatrix)
        progressPaint.shader = sweepGradient
        progressPaint.isAntiAlias = true
        progressPaint.strokeCap = Paint.Cap.ROUND
        // Uses the same bounds and start as the track, so progress 1 covers it exactly.
        canvas?.drawArc(arcSize, 153.4f, 233 * progress, false, progressPaint)
    }

    interface layoutCallback {
        fun callback()
    }
}
