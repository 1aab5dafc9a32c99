/*
 * Draws a horizontal range slider with two circular thumbs and handles touch to move them,
 * reporting the selected low and high values as text. Styled attributes set colours, sizes and
 * paddings at construction, and measuring lays out the track between the paddings and turns the
 * current values into thumb x positions. Touch moves the thumb x positions, and updateSlideRange
 * turns them back into values and calls the listener. Value-to-pixel and pixel-to-value share
 * lineStart, lineLength and the lowValue..upperValue limits, while formatText cuts touch
 * positions, derived values and thumb labels to decimalDigits fraction digits. Nothing is drawn
 * until both limit setters have been given non-blank text.
 */
package com.ixrenix.quarora.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixrenix.quarora.widget_master.R
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Three pairs of state: lowValue/upperValue are the limits the track spans, lowRange/upperRange
 * are the current selection, and slideLowX/slideUpperX are the thumb centres in pixels that mirror
 * that selection.
 */
class DoubleSliderSeekBar : View {

    /**
     * Built from code, this skips attribute reading and initView, so the top padding is not
     * enlarged for labels and every field keeps its declared default.
     */
    constructor(context: Context) : super(context)
    /**
     * Kotlin runs the property initializers below before this body, so the attribute values
     * assigned here replace those defaults. An exception anywhere in the block is printed, and the
     * remaining assignments and initView are skipped.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        try {
            var typedAttray = context.obtainStyledAttributes(
                attrs,
                R.styleable.DoubleSliderSeekBar
            )
            // The track stroke width comes from the lineHeight attribute.
            lineWidth = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_lineHeight, 1f
            )
            textSize = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_textSize, 12f
            ).toInt()
            textColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_textColor, Color.GRAY
            )
            inColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_inColor, Color.BLUE
            )
            outColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_outColor, Color.WHITE
            )
            radius = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_radius, 40f
            ).toInt()
            circleOutColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_circleOutColor, Color.BLUE
            )
            circleW = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_circleW, 1f
            ).toInt()
            hasRule = typedAttray.getBoolean(
                R.styleable.DoubleSliderSeekBar_hasRule, false
            )
            ruleColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_ruleColor, Color.BLUE
            )
            ruleTextColor = typedAttray.getColor(
                R.styleable.DoubleSliderSeekBar_ruleTextColor, Color.BLUE
            )
            unit = typedAttray.getString(R.styleable.DoubleSliderSeekBar_sb_unit) ?: ""
            share = typedAttray.getInteger(R.styleable.DoubleSliderSeekBar_share, 10)
            ruleUnit = typedAttray.getString(R.styleable.DoubleSliderSeekBar_ruleUnit) ?: ""
            ruleTextSize = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_ruleTextSize, 10f
            ).toInt()
            ruleLineHeight = typedAttray.getDimension(
                R.styleable.DoubleSliderSeekBar_ruleLineHeight, 5f
            ).toInt()
            // The limits are read as integer attributes, and the rule ticks later step over their
            // integer parts.
            lowValue = typedAttray.getInteger(R.styleable.DoubleSliderSeekBar_lowValue, 0).toFloat()
            upperValue = typedAttray.getInteger(R.styleable.DoubleSliderSeekBar_upperValue, 100).toFloat()
            seekBarPaddingLeft = typedAttray.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingLeft, 20f)
            seekBarPaddingRight = typedAttray.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingRight, 20f)
            seekBarPaddingTop = typedAttray.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingTop, 10f)
            seekBarPaddingBottom = typedAttray.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingBottom, 10f)
            typedAttray.recycle()
            // initView must come after the reads above, since it copies the limits into the
            // selection and grows the top padding from the text sizes.
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Paints are created lazily on the first draw and reused afterwards.
     */
    private var linePaint: Paint? = null
    private var circlePaint: Paint? = null
    private var textPaint: Paint? = null
    private var painRulePaint: Paint? = null
    private var lineWidth = 1f
    /**
     * lineLength, lineStart and lineEnd hold placeholders until getMeasureWidth replaces them from
     * the real width.
     */
    private var lineLength = 400f
    /**
     * Baseline y of the thumb value labels, set in onDraw.
     */
    private var textHeight = 5f

    //圆的半径
    private var radius = 20

    //圆圈宽度
    private var circleW = 1

    //文字大小
    private var textSize = 12

    //文字的颜色
    private var textColor = 0xFF888888.toInt()

    //可移动滑块的x轴坐标
    private var slideLowX = 0f
    private var slideUpperX = 100f

    //文字下限 文字上限值 上限移动max
    private var upperValue = 100f
    /**
     * upperRange and lowRange are the current selected values; upperValue and lowValue are the
     * limits.
     */
    private var upperRange = 100f
    private var lowRange = 0f

    //分度值单位
    private var unit = ""
    //分度值
    private var share = 10
    //标尺分度值单位
    private var ruleUnit = ""
    //标尺分度文字大小
    private var ruleTextSize = 10
    //标尺分度线高度
    private var ruleLineHeight = 5
    //线条里面的颜色
    private var inColor = 0xFF0000FF.toInt()
    //线条外面的颜色
    private var outColor = 0xFF0000FF.toInt()

    //圆圈的颜色
    private var circleInColor = 0xFFFFFFFF.toInt()
    //圆圈外面的颜色
    private var circleOutColor = 0xFF0000FF.toInt()
    //标尺颜色
    private var ruleColor = 0xFF0000FF.toInt()
    private var ruleTextColor = 0xFF0000FF.toInt()

    //SeekBarpadding值
    private var seekBarPaddingLeft = 20f
    private var seekBarPaddingRight = 20f
    private var seekBarPaddingTop = 10f
    private var seekBarPaddingBottom = 10f
    private var lineStart = 20f
    /**
     * Evaluated once at construction from the placeholders, giving 420 until the view is measured.
     */
    private var lineEnd = lineStart + lineLength

    //只读
    private var isReadOnly = false

    //设置文字下限 文字上限值
    private var lowLimit: String? = null
    /**
     * Both stay null until setUpperLimit/setLowerLimit are called, and onDraw draws nothing while
     * either is null or blank. setRangeValue also falls back to them for blank input.
     */
    private var upperLimit: String? = null

    /**
     * Track centre y, recomputed in every onDraw from the current height; touch hit tests read the
     * last drawn value.
     */
    private var lineY = 100f
    private var hasRule = false
    private var onRangeListener: OnRangeListener? = null
    /**
     * Number of fraction digits kept by formatText. With 0, thumb positions snap to whole pixels
     * and values are shown as integers.
     */
    var decimalDigits = 0

    private var lowValue = 0f

    private fun initView() {
        // These positions use the placeholder track; getMeasureWidth recomputes them from
        // lowRange/upperRange.
        slideLowX = lineStart
        slideUpperX = lineEnd
        lowRange = lowValue
        upperRange = upperValue
        if(hasRule){
            // With rules, the top padding grows by the taller of the value label and a rule label
            // plus its tick. For example, textSize 12, ruleTextSize 10 and ruleLineHeight 5 add
            // 15.
            seekBarPaddingTop += Math.max(textSize, ruleTextSize + ruleLineHeight)
        }else{
            seekBarPaddingTop += textSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getMeasureWidth(widthMeasureSpec), getMeasureHeight(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (upperLimit.isNullOrBlank() || lowLimit.isNullOrBlank()) return
        // radius is an Int, so radius / 2 divides in whole pixels. Height 100, bottom padding 10
        // and radius 40 put the track at y 70 and the label baseline at 70 - 20 - 15 = 35.
        lineY = height - seekBarPaddingBottom - radius / 2
        textHeight = lineY  - radius/2 - 15
        // Ticks are drawn first so the track and thumbs paint over them.
        if(hasRule){
            drawRuleView(canvas)
        }
        /**
         * 画线段
         */
        if (linePaint == null) {
            linePaint = Paint()
        }
        linePaint?.let { p ->
            p.isAntiAlias = true
            p.strokeWidth = lineWidth
            // The segment between the thumbs uses inColor; the two outer pieces, from each track
            // end to its nearest thumb, use outColor.
            p.color = inColor
            p.strokeCap = Paint.Cap.ROUND
            canvas.drawLine(slideLowX, lineY, slideUpperX, lineY, p)
            p.color = outColor
            p.strokeCap = Paint.Cap.ROUND
            canvas.drawLine(lineStart, lineY, slideLowX, lineY, p)
            canvas.drawLine(slideUpperX, lineY, lineEnd, lineY, p)
            if (circlePaint == null) {
                circlePaint = Paint()
            }
            /**
             * 画最下面小圆
             */
            circlePaint?.let { c ->
                c.isAntiAlias = true
                //画实心圆圈
                c.style = Paint.Style.FILL
                c.color = circleInColor
                // Each thumb is a filled circle of diameter radius with an outline in
                // circleOutColor drawn over it. Its centre sits radius / 30 pixels above the
                // track, which is 1 pixel for radius 40 and 0 below 30.
                canvas.drawCircle(
                    slideLowX,
                    lineY - radius / 30,
                    (radius / 2).toFloat(),
                    c
                )
                canvas.drawCircle(
                    slideUpperX,
                    lineY - radius / 30,
                    (radius / 2).toFloat(),
                    c
                )
                //画空心圆圈
                c.style = Paint.Style.STROKE
                c.color = circleOutColor
                c.strokeWidth = circleW.toFloat()
                canvas.drawCircle(
                    slideLowX,
                    lineY - radius / 30,
                    (radius / 2).toFloat(),
                    c
                )
                canvas.drawCircle(
                    slideUpperX,
                    lineY - radius / 30,
                    (radius / 2).toFloat(),
                    c
                )
                /**
                 * 画数字文本
                 */
                if (textPaint == null) {
                    textPaint = Paint()
                }
                textPaint?.let {
                    textPaint?.color = textColor
                    textPaint?.textSize = textSize.toFloat()
                    textPaint?.isAntiAlias = true
                    // The value is cut to decimalDigits by formatText before the unit is appended.
                    val low = if (unit.isNullOrBlank()) {
                        lowRange.toString().formatText()
                    } else lowRange.toString().formatText() + unit
                    val upper = if (unit.isNullOrBlank()) {
                        upperRange.toString().formatText()
                    } else upperRange.toString().formatText() + unit
                    // Labels are shifted left by half the thumb size plus 5 pixels per character.
                    // With slideLowX 100, radius 40 and the text "20", the text starts at x 70.
                    canvas.drawText(
                        low,
                        (slideLowX - radius / 2 - low.length * 5),
                        textHeight,
                        it
                    )
                    canvas.drawText(
                        upper,
                        (slideUpperX - radius / 2 - upper.length * 5),
                        textHeight,
                        it
                    )
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The result of the base handler is ignored, and this method decides consumption itself.
        super.onTouchEvent(event)
        // Returning false on a read-only view means it does not take the gesture.
        if(isReadOnly){
            return false
        }
        /**
         * action MotionEvent down move up是3个状态
         * down 按下 判断是否选中
         * move 移动滑块位置
         * up 松开 取消选中
         */
        val x = event.x
        val y = event.y
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A press hits a thumb when it lies within radius / 2 of the thumb centre on both
                // axes. The lower thumb is tested first, so it wins when the thumbs overlap.
                val downY: Boolean = abs(y - lineY) < radius / 2
                val downXLower: Boolean = abs(x - slideLowX) < radius / 2
                val downXUpper: Boolean = abs(x - slideUpperX) < radius / 2
                if (downY && downXLower) {
                    //按下下滚动条区域
                    isLowerMoving = true
                } else if (downY && downXUpper) {
                    isUpperMoving = true
                } else {
                    // A press on the track left of the lower thumb, or right of the upper thumb,
                    // jumps that thumb to the touch x. Presses between the thumbs, or outside the
                    // track band vertically, change nothing.
                    if (x in (lineStart..(slideLowX - radius / 2)) && downY) {
                        // 点击下滚动条区域
                        slideLowX = x.toString().formatText().toFloat()
                        updateSlideRange()
                        postInvalidate()
                    } else if (x in (slideUpperX + radius / 2)..lineEnd) {
                        // 点击上滚动条区域
                        if (downY) {
                            slideUpperX = x.toString().formatText().toFloat()
                            updateSlideRange()
                            postInvalidate()
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isLowerMoving) {
                    // A drag is accepted only while the lower thumb stays at least radius pixels
                    // left of the upper one and the finger is no more than radius / 2 left of the
                    // track start. A move outside this band leaves the thumb where it was, and a
                    // finger slightly past the start is clamped to lineStart.
                    if (x <= slideUpperX - radius && x >= lineStart - radius / 2) {
                        slideLowX = x.toString().formatText().toFloat()
                        if(slideLowX < lineStart){
                            slideLowX = lineStart
                        }
                        updateSlideRange()
                        postInvalidate()
                    }
                } else if (isUpperMoving) {
                    // Mirror of the lower rule: the upper thumb keeps radius pixels to the right
                    // of the lower thumb and is clamped to lineEnd.
                    if (x >= slideLowX + radius && x <= lineEnd + radius / 2) {
                        slideUpperX = x.toString().formatText().toFloat()
                        if(slideUpperX > lineEnd){
                            slideUpperX = lineEnd
                        }
                        updateSlideRange()
                        postInvalidate()
                    }
                }
            }
            // Ends the drag, so later moves do nothing until a new press hits a thumb.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isLowerMoving = false
                isUpperMoving = false
            }
        }
        // Consuming the press keeps the following move and up events coming to this view.
        return true
    }
    /**
     * Set on a press that hits a thumb and cleared on up or cancel. At most one is true, because
     * the down branch sets one or the other.
     */
    private var isLowerMoving = false
    private var isUpperMoving = false

    /**
     * Besides the width, this lays out the track and places both thumbs at the current range
     * values. Width 500, paddings 20/20 and radius 40
     * give lineLength 420, lineStart 40, lineEnd 460.
     */
    private fun getMeasureWidth(widthMeasureSpec: Int): Int {
        val mode = View.MeasureSpec.getMode(widthMeasureSpec)
        // With an exact spec, the width is raised to at least both paddings plus two radii. In any
        // other mode, the spec size is capped at that same value, for example 120 for paddings
        // 20/20 and radius 40.
        val width = if (mode == View.MeasureSpec.EXACTLY) {
            (View.MeasureSpec.getSize(widthMeasureSpec)).coerceAtLeast((seekBarPaddingLeft + seekBarPaddingRight + radius * 2).toInt())
        } else (View.MeasureSpec.getSize(widthMeasureSpec)).coerceAtMost((seekBarPaddingLeft + seekBarPaddingRight + radius * 2).toInt())
        // The track is inset by radius / 2 at each end, so whole thumbs fit inside the paddings.
        lineLength =
            (width - seekBarPaddingLeft - seekBarPaddingRight - radius)
        lineStart = seekBarPaddingLeft + radius / 2
        lineEnd = seekBarPaddingLeft + lineLength + radius / 2
        // Thumbs are rebuilt from the current values on each measure, so value changes made
        // without a touch appear after the next layout.
        slideLowX = valueToX(lowRange, lineStart)
        slideUpperX = valueToX(upperRange, lineEnd)
        return width
    }

    /**
     * Mirrors the width rule: an exact spec is raised to at least top padding plus bottom padding
     * plus radius plus 10, and other modes are capped at that value. The top padding already
     * includes the label height added by initView.
     */
    private fun getMeasureHeight(heightMeasureSpec: Int): Int {
        val whMode = View.MeasureSpec.getMode(heightMeasureSpec)
        return if (whMode == View.MeasureSpec.EXACTLY) {
            View.MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast((seekBarPaddingTop + seekBarPaddingBottom + radius + 10).toInt())
        } else View.MeasureSpec.getSize(heightMeasureSpec).coerceAtMost((seekBarPaddingTop + seekBarPaddingBottom + radius + 10).toInt())
    }

    private fun drawRuleView(canvas: Canvas) {
        if (painRulePaint == null) {
            painRulePaint = Paint()
        }
        painRulePaint?.strokeWidth = 1f
        painRulePaint?.textSize = this.ruleTextSize.toFloat()
        painRulePaint?.textAlign = Paint.Align.CENTER
        painRulePaint?.isAntiAlias = true
        // The tick step is the integer range divided by share, e.g. 0..100 with share 10 gives
        // ticks at 0, 10, ..., 100. A range smaller than share uses a step of 1.
        for (i in lowValue.toInt()..upperValue.toInt() step ((upperValue.toInt() - lowValue.toInt()) / share).coerceAtLeast(1)) {
            // Ticks use the same value-to-pixel mapping as valueToX: with limits 0..100, lineStart
            // 40 and lineLength 420, tick 50 lands at x 250. Each tick runs up ruleLineHeight
            // pixels from the track, and its label is centred on the tick top.
            val x = lineStart + (i - lowValue) * lineLength / (upperValue - lowValue)
            val y: Float = lineY - ruleLineHeight
            painRulePaint?.color = ruleColor
            canvas.drawLine(x, lineY, x, y, painRulePaint!!)
            painRulePaint?.color = ruleTextColor
            val txt = StringBuilder().append(i).append(ruleUnit).toString()
            canvas.drawText(txt, x, y, painRulePaint!!)
        }
    }

    /**
     * Turns both thumb positions back into values after a touch moves one, stores them cut to
     * decimalDigits, and reports them to the listener as strings, upper first.
     */
    private fun updateSlideRange() {
        val low = computeRange(slideLowX).toString().formatText()
        this.lowRange = low.toFloat()
        val upper = computeRange(slideUpperX).toString().formatText()
        this.upperRange = upper.toFloat()
        onRangeListener?.onRange(upper, low)
    }

    private fun computeRange(range: Float): Float {
        // Inverse of valueToX: x 250 with lineStart 40, lineLength 420 and limits 0..100 gives
        // (250 - 40) * 100 / 420 = 50.
        return (((range - lineStart) * (upperValue - lowValue)) / lineLength) + lowValue
    }

    private fun valueToX(value: Float, fallback: Float): Float {
        // Equal limits would divide by zero, so the thumb stays at the given end of the track.
        if (upperValue == lowValue) return fallback
        return lineStart + (value - lowValue) * lineLength / (upperValue - lowValue)
    }

    /**
     * A blank argument falls back to the matching limit string, then to 100 or 0. Non-blank text
     * that is not a number makes toFloat throw.
     */
    fun setRangeValue(upperValue: String?, lowValue: String?) {
        this.upperRange = if(!upperValue.isNullOrBlank()) upperValue.toFloat() else this.upperLimit?.let { if(it.isNotBlank()) it.toFloat() else 100f } ?: 100f
        this.lowRange = if(!lowValue.isNullOrBlank()) lowValue.toFloat() else this.lowLimit?.let { if(it.isNotBlank()) it.toFloat() else 0f } ?: 0f
        // A thumb is repositioned only for a non-blank value that differs from its limit.
        if(!lowValue.isNullOrBlank() && lowRange != this.lowValue){
            slideLowX = valueToX(lowRange, lineStart)
        }
        if(!upperValue.isNullOrBlank() && upperRange != this.upperValue){
            slideUpperX = valueToX(upperRange, lineEnd)
        }
        // The listener receives the caller's raw strings, not formatted ones, and only when at
        // least one was given.
        if(!upperValue.isNullOrBlank() || !lowValue.isNullOrBlank()){
            onRangeListener?.onRange(upperValue, lowValue)
        }
        postInvalidate()
    }

    /**
     * Sets the track maximum and resets the upper selection to it, with a blank value meaning 100.
     * The thumb x is not touched here, so getMeasureWidth places it on the next measure.
     */
    fun setUpperLimit(upperValue: String?){
        this.upperLimit = upperValue
        this.upperValue = if(upperValue.isNullOrBlank()) 100f else upperValue.toFloat()
        this.upperRange = this.upperValue
        postInvalidate()
    }

    /**
     * Sets the track minimum and resets the lower selection to it, with a blank value meaning 0.
     * The thumb moves only on the next measure.
     */
    fun setLowerLimit(lowValue: String?){
        this.lowLimit = lowValue
        this.lowValue = if(lowValue.isNullOrBlank()) 0f else lowValue.toFloat()
        this.lowRange = this.lowValue
        postInvalidate()
    }

    fun setUnit(unit: String){
        this.unit = unit
        postInvalidate()
    }

    /**
     * While this is true, onTouchEvent rejects every gesture, but values can still be changed
     * through the setters.
     */
    fun setReadOnly(isReadOnly: Boolean){
        this.isReadOnly = isReadOnly
    }

    /**
     * Normalises a number string to exactly decimalDigits fraction digits by cutting or
     * zero-padding, never rounding. With decimalDigits 2, "12.3456" gives "12.34" and "7" gives
     * "7.00"; with 0, "123.7" gives "123". Commas are dropped first, empty input gives an empty
     * string, and text that does not parse as a number gives "NAN".
     */
    private fun String.formatText(): String {
        if (TextUtils.isEmpty(this)) {
            return ""
        }
        var str = this.replace(",", "")
        if (!isSafeText(str)) {
            return "NAN"
        }
        var isMinus = false
        // The sign is removed before splitting and put back at the front of the result.
        if (str.startsWith("-")) {
            isMinus = true
            str = str.substring(1)
        }
        var firstStr = str
        var lastStr: String? = null
        var index = str.indexOf('.')
        if (index != -1) {
            lastStr = str.substring(index)
            lastStr = lastStr.replace(".", "")
            if (lastStr.length > decimalDigits) {
                lastStr = lastStr.substring(0, decimalDigits)
            } else if (lastStr.length < decimalDigits) {
                lastStr += "0".repeat(decimalDigits - lastStr.length)
            }
            firstStr = str.substring(0, str.indexOf('.'))
        } else if (decimalDigits > 0) {
            lastStr = "." + "0".repeat(decimalDigits)
        }

        val result = StringBuilder(firstStr)
        if (isMinus) {
            result.insert(0, '-')
        }
        // With decimalDigits 0 the fraction part is empty and nothing is appended; otherwise a
        // leading dot is ensured.
        if (!lastStr.isNullOrBlank()) {
            if (lastStr.indexOf(".") == -1) {
                lastStr = ".$lastStr"
            }
            result.append(lastStr)
        }
        return result.toString()
    }

    /**
     * True when the text parses as a Double; the parsed value is discarded.
     */
    private fun isSafeText(str: String) = try {
        str.toDouble()
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Called with the upper value first, then the lower.
     */
    interface OnRangeListener {
        fun onRange(upperRange: String?, lowRange: String?)
    }

    fun setOnRangeListener(onRangeListener: OnRangeListener){
        this.onRangeListener = onRangeListener
    }

}
