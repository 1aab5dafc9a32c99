/*
 * Fills one of three progress layouts (a bar, a ring or a half ring) from an XcProgressOption. The
 * public constructor first inflates all three layouts. It then stores the option and calls the
 * init method chosen by option.style. Each init method parses value and refValue, draws a ratio
 * clamped at 1 (the ring draws it unclamped) and picks a color from colormap through getLineColor.
 * It also rounds a percentage text and sets labels by viewMode. The view property returns the
 * layout that matches the style. getExpectedFont measures bold text width to choose a font size.
 */
package com.quarora.apaas.widget.xchart.view

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Desc: 负责展示进度条、环形进度条的样式变换
 */
class XcProgressInfoLayout private constructor(root: ViewGroup) {
    companion object {
        private const val TAG = "XcProgressInfoLayout"
    }

    /**
     * All three layouts are inflated for every instance, whatever the style, but only the one
     * chosen by option.style gets filled and returned by view.
     */
    private val lineProgressLayout: View
    private val circleProgressLayout: View
    private val semicircleProgressLayout: View

    /**
     * Assigned only in the secondary constructor; the init methods and the view getter all read
     * it, so it must be set before either is used.
     */
    private lateinit var option: XcProgressOption

    init {
        Log.d(TAG, "constructor for default")
        // Inflated against root for layout params but with attachToRoot false, so the caller has
        // to add the returned view itself.
        lineProgressLayout = LayoutInflater.from(root.context).inflate(R.layout.xc_line_progress_layout, root, false)
        circleProgressLayout = LayoutInflater.from(root.context).inflate(R.layout.xc_circle_progress_layout, root, false)
        semicircleProgressLayout = LayoutInflater.from(root.context).inflate(R.layout.xc_semicircle_progress_layout, root, false)
    }

    /**
     * Delegating to this(root) runs the init block first, so the layouts exist before the
     * style-specific method looks up their children; a style outside 0 to 2 fills nothing.
     */
    constructor(root: ViewGroup, option: XcProgressOption) : this(root) {
        Log.d(TAG, "constructor for option")
        this.option = option

        // 0: 条形, 1: 环形, 2: 半环形
        when (option.style) {
            0 -> {
                initLineProgressView()
            }
            1 -> {
                initCircleProgressView()
            }
            2 -> {
                initArcProgressView()
            }
        }
    }

    /**
     * Returns null for any style other than 0, 1 or 2, matching the constructor, which fills
     * nothing in that case.
     */
    val view: View? get() {
        return when (option.style) {
            0 -> lineProgressLayout
            1 -> circleProgressLayout
            2 -> semicircleProgressLayout
            else -> null
        }

    }

    /**
     * Walks colormap in the map's iteration order and returns the color of the first threshold at
     * or above progress, or an empty string when none matches or the map is empty. A key without a
     * percent sign gets one appended, so "30" and "30%" both parse to 0.3. Example: with
     * {"30":"red","100":"green"} and progress 0.45, 0.45 > 0.3 skips red and 0.45 <= 1.0 returns
     * green.
     */
    private fun getLineColor(progress: Float): String {
        var itemProgress: Number
        for ((key, value) in this.option.colormap) {
            itemProgress = if (!key.contains("%")) {
                DecimalFormat("0.0#%").parse("$key%")!!
            } else {
                DecimalFormat("0.0#%").parse(key)!!
            }
            if (progress <= itemProgress.toFloat()) {
                return value
            }
        }

        return ""
    }

    private fun initLineProgressView() {
        val titleView = lineProgressLayout.findViewById<TextView>(R.id.progress_title)
        val numValue = lineProgressLayout.findViewById<TextView>(R.id.num_value)
        val numIcon = lineProgressLayout.findViewById<TextView>(R.id.num_icon)
        val subTitle = lineProgressLayout.findViewById<TextView>(R.id.sub_title)
        val lineCanvas = lineProgressLayout.findViewById<XcLineProgress>(R.id.line_canvas)

        if (TextUtils.isEmpty(this.option.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = this.option.title
        }

        // A bar is drawn only when refValue parses above zero; the ratio is capped at 1 for both
        // length and color, so value 150 and refValue 100 give 1.5, drawn as 1f.
        if (SafeParser.safeToDouble(this.option.refValue) > 0) {
            lineCanvas.refreshView(
                    if (SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat() > 1) {
                        1f
                    } else {
                        SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat()
                    },
                    getLineColor(if (SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat() > 1) {
                        1f
                    } else {
                        SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat()
                    })
            )
        } else {
            // With no usable refValue the bar is empty and takes the color of the lowest threshold
            // that 0 satisfies.
            lineCanvas.refreshView(
                    0f,
                    getLineColor(0f)
            )
        }

        // The percentage is not capped, so 150 of 100 gives 150. Going through toString before
        // BigDecimal keeps the short decimal form of the double. Example: value 1, refValue 3 and
        // decimalDigits 2 give 33.333… and then "33.33" with half-up rounding.
        var valuePercent =
                if (SafeParser.safeToDouble(this.option.refValue) > 0) {
                    (SafeParser.safeToDouble(this.option.value) / this.option.refValue.toDouble()) * 100
                } else {
                    0.0
                }
        var bd = BigDecimal(valuePercent.toString())
        bd = bd.setScale(this.option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP)
        val valueText = bd.toString()

        // Each mode sets or hides the number, suffix and subtitle; an unknown mode leaves the
        // layout's own defaults untouched.
        when (this.option.viewMode) {
            // 全部展示
            0 -> {
                numValue.text = valueText
                numIcon.text = "%"
                subTitle.text = "${this.option.refValue}${this.option.unit}"
            }
            // 数值/目标值
            1 -> {
                numValue.text = this.option.value
                subTitle.visibility = View.GONE
                // In value/target mode the suffix carries the target, e.g. value "40" is followed
                // by "/100kg".
                numIcon.text = "/${this.option.refValue}${this.option.unit}"
            }
            // 百分比
            2 -> {
                subTitle.visibility = View.GONE
                numValue.text = valueText
                numIcon.text = "%"
            }
            // 数值
            3 -> {
                subTitle.visibility = View.GONE
                numValue.text = this.option.value
                numIcon.text = this.option.unit
            }
            // 不展示
            4 -> {
                subTitle.visibility = View.GONE
                numValue.visibility = View.GONE
                numIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Same parsing and percentage rules as the bar.
     */
    private fun initCircleProgressView() {
        val titleView = circleProgressLayout.findViewById<TextView>(R.id.circle_title)
        val subInfo = circleProgressLayout.findViewById<TextView>(R.id.sub_info)
        val numValue = circleProgressLayout.findViewById<TextView>(R.id.num_value)
        val numIcon = circleProgressLayout.findViewById<TextView>(R.id.num_icon)
        val valueProgress = circleProgressLayout.findViewById<XcCircleProgress>(R.id.xcCircleProgress)

        if (TextUtils.isEmpty(this.option.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = this.option.title
        }

        var valuePercent =
                if (SafeParser.safeToDouble(this.option.refValue) > 0) {
                    (SafeParser.safeToDouble(this.option.value) / this.option.refValue.toDouble()) * 100
                } else {
                    0.0
                }
        var bd = BigDecimal(valuePercent.toString())
        bd = bd.setScale(this.option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP)
        val valueText = bd.toString()
        if (SafeParser.safeToDouble(this.option.refValue) > 0) {
            // The drawn ratio goes to the ring unclamped here (1.5 for 150 of 100), while the
            // color lookup uses the value capped at 1.
            valueProgress.refreshView(
                    SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat(),
                    getLineColor(if (SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat() > 1) {
                        1f
                    } else {
                        SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat()
                    })
            )
        } else {
            valueProgress.refreshView(0f, getLineColor(0f))
        }
        // The callback receives the ring, its text views and this layout instance.
        valueProgress.setViewCallback(CircleProgressCallback(
                valueProgress, numValue, subInfo,
                this, titleView, numIcon
        ))
        when (this.option.viewMode) {
            // 全部展示
            0 -> {
                subInfo.text = "${this.option.refValue}${this.option.unit}"
                numValue.text = valueText
                numIcon.text = "%"
            }
            // 数值/目标值
            1 -> {
                // Unlike the bar, value/target mode shows the target in subInfo and hides the
                // suffix.
                subInfo.text = "${this.option.refValue}${this.option.unit}"
                numValue.text = this.option.value
                numIcon.visibility = View.GONE
            }
            // 百分比
            2 -> {
                subInfo.visibility = View.GONE
                numValue.text = valueText
                numIcon.text = "%"
            }
            // 数值
            3 -> {
                subInfo.visibility = View.GONE
                numValue.text = this.option.value
                numIcon.text = this.option.unit
            }
            // 不展示
            4 -> {
                subInfo.visibility = View.GONE
                numValue.visibility = View.GONE
                numIcon.visibility = View.GONE
            }
        }
    }

    private fun initArcProgressView() {
        val titleView = semicircleProgressLayout.findViewById<TextView>(R.id.circle_title)
        val numValue = semicircleProgressLayout.findViewById<TextView>(R.id.num_value)
        val refNumValue = semicircleProgressLayout.findViewById<TextView>(R.id.ref_num_value)
        // INVISIBLE keeps the target's space in the layout; only modes 0 and 1 make it visible.
        refNumValue.visibility = View.INVISIBLE
        val numIcon = semicircleProgressLayout.findViewById<TextView>(R.id.num_icon)
        val subTitle = semicircleProgressLayout.findViewById<TextView>(R.id.sub_title)
        val percentProgress = semicircleProgressLayout.findViewById<XcSemicircleProgress>(R.id.xcSemiCircleProgress)

        if (TextUtils.isEmpty(this.option.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = this.option.title
        }

        val valuePercent =
                if (SafeParser.safeToDouble(this.option.refValue) > 0) {
                    (SafeParser.safeToDouble(this.option.value) / this.option.refValue.toDouble()) * 100
                } else {
                    0.0
                }
        var bd = BigDecimal(valuePercent.toString())
        bd = bd.setScale(this.option.decimalDigits.toInt(), BigDecimal.ROUND_HALF_UP)
        val valueText = bd.toString()

        // The callback gets the half ring, its text views and this instance. It is attached before
        // refreshView is called below.
        percentProgress.viewCallback = (ArcProgressCallback(
                percentProgress,numValue, subTitle,
                this, titleView, numIcon
        ))
        // Defaults for every mode: raw value plus unit. subTitle repeats the title but stays
        // INVISIBLE, so it takes space without showing. titleView is set again even if it was
        // hidden above.
        titleView.text = this.option.title
        subTitle.text = this.option.title
        subTitle.visibility = View.INVISIBLE
        numValue.text = this.option.value
        numIcon.text = this.option.unit
        // Same clamping as the bar: both the drawn ratio and the color use the value capped at 1.
        if (SafeParser.safeToDouble(this.option.refValue) > 0) {
            percentProgress.refreshView(
                    (if (SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat() > 1) {
                        1f
                    } else {
                        SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat()
                    }),
                    getLineColor(if (SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat() > 1) {
                        1f
                    } else {
                        SafeParser.safeToDouble(this.option.value).toFloat() / this.option.refValue.toFloat()
                    })
            )
        } else {
            percentProgress.refreshView(0f, getLineColor(0f))
        }
        // Modes 0 and 2 replace the raw value with the rounded percentage and hide the unit; mode
        // 3 keeps the defaults.
        when (this.option.viewMode) {
            // 全部展示
            0 -> {
                refNumValue.visibility = View.VISIBLE
                refNumValue.text = this.option.refValue
                numIcon.visibility = View.GONE
                numValue.text = valueText
            }
            // 数值/目标值
            1 -> {
                refNumValue.visibility = View.VISIBLE
                refNumValue.text = this.option.refValue
            }
            // 百分比
            2 -> {
                refNumValue.visibility = View.GONE
                numIcon.visibility = View.GONE
                numValue.text = valueText
            }
            // 数值
            3 -> {
                refNumValue.visibility = View.GONE
            }
            // 不展示
            4 -> {
                numIcon.visibility = View.GONE
                refNumValue.visibility = View.GONE
                numValue.visibility = View.GONE
            }
        }
    }

    /**
     * 计算进度条最终文字大小
     * @param text 待展示文字
     * @param expectSize 期望宽度
     * @param minFontSize 最小字体
     * @param maxFontSize 最大字体
     * @return float
     * */
    internal fun getExpectedFont(text: String, expectSize: Int, minFontSize: Int, maxFontSize: Int): Float {
        //特殊情况
        if (maxFontSize <= minFontSize) {
            // A max not above min leaves nothing to try, so the minimum is returned as is.
            return minFontSize.toFloat()
        }
        //逆序遍历字体
        for (tryFont in maxFontSize downTo minFontSize) {
            // Tries sizes from largest to smallest and stops at the first whose measured width is
            // strictly below expectSize.
            if (getRealSizeWithFont(text, tryFont) < expectSize) {
                if (text.length == 2 || text.length == 1) {
                    // The result is derived from the size that fits, not that size itself. One or
                    // two characters give ceil(size/2) - 4, so 30 gives 11. Longer text gives
                    // floor(size/2) + 2, so 30 gives 17.
                    return (Math.ceil((tryFont.toFloat() / 2).toDouble()) - 4).toFloat()
                }
                return (2 + Math.floor((tryFont / 2f).toDouble())).toFloat()
            }
        }
        // When no size in the range fits, the minimum is returned unscaled, unlike the halved
        // values above.
        return minFontSize.toFloat()
    }

    /**
     * 计算文字在指定字体大小下的实际宽度
     *
     * @param tryFont 测试用的字体大小
     * @return int
     */
    private fun getRealSizeWithFont(text: String, tryFont: Int): Int {
        // tryFont is taken as dp and scaled by the application context's density. For example, 20
        // at density 2 gives a 40 px text size.
        val scale = ApplicationContext.getContext()
                .getResources().getDisplayMetrics().density
        // A new bold Paint is built on each call. The measured width is cut to an int, so the
        // comparison in getExpectedFont uses whole pixels.
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.textSize = tryFont * scale // px
        p.typeface = Typeface.DEFAULT_BOLD
        val nowLength = p.measureText(text)
        return nowLength.toInt()
    }
}
