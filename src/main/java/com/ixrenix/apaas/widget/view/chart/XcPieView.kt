/*
 * Wraps an MPAndroidChart PieChart in a FrameLayout form view driven by an XcPieOption. The init
 * block styles the chart and legend, adds an optional title TextView and then the chart, and
 * finally calls refreshData. refreshData turns option.data into pie slices coloured from Palette,
 * builds a custom legend, and hands a PieData to the chart. refresh swaps in a new option and
 * reruns refreshData, while onMeasure widens the chart's right offset to make room for the legend.
 */
package com.ixrenix.apaas.widget.view.chart

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.xchart.base.Palette

import java.math.RoundingMode
import java.text.DecimalFormat

class XcPieView(context: Context, option: XcPieOption) : FrameLayout(context), FormViewBehavior<XcPieOption> {
    var option: XcPieOption? = option
    var chart: PieChart? = PieChart(context)


    init {
        // With showpercentage == 1 the chart converts slice values to shares of the total, and
        // CustomFormatter checks this same flag to decide whether to append " %".
        if (option.showpercentage == 1) {
            chart?.setUsePercentValues(true)
        }

        chart?.setExtraOffsets(5f, 5f, 5f, 5f)
        chart?.description?.isEnabled = false

        chart?.setDragDecelerationFrictionCoef(0.95f)

        // refreshData, called at the end of init, resets the hole from option.hollow, so in
        // practice option.hollow decides whether the pie is hollow.
        chart?.setDrawHoleEnabled(true)
        chart?.setHoleColor(Color.WHITE)

        chart?.setTransparentCircleColor(Color.WHITE)
        chart?.setTransparentCircleAlpha(110)

        chart?.setHoleRadius(46f)
        chart?.setTransparentCircleRadius(51f)

        chart?.setRotationAngle(0f)
        chart?.setRotationEnabled(true)
        chart?.setHighlightPerTapEnabled(true)
        chart?.setDrawEntryLabels(false)//是否展示分类名称
        chart?.animateY(1400, Easing.EaseInOutQuad)

        if (option.showlegend == 1) {
            val l = chart!!.legend
            l.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            l.orientation = Legend.LegendOrientation.VERTICAL
            // The legend is drawn inside the chart area on the right, so onMeasure adds an extra
            // right offset that moves the pie left and keeps it clear of the legend.
            l.setDrawInside(true)
            l.formSize = 12f
            l.textSize = 12f
            l.xEntrySpace = 7f
            l.yEntrySpace = 0f
            l.yOffset = 0f
        } else {
            chart!!.legend.isEnabled = false
        }

        // entry label styling
        chart!!.setEntryLabelColor(Color.WHITE)
        chart!!.setEntryLabelTextSize(14f)

        //添加标题
        option.title?.let {
            // FrameLayout overlaps its children, so the title sits at the top and the chart's 10dp
            // top margin is what shifts the chart below it.
            addView(TextView(context).apply {
                text = it
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                this.marginStart = DisplayUtil.dp2px(5f)
                this.topMargin = DisplayUtil.dp2px(3f)
            })
        }

        //添加图表
        chart?.let {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                this.topMargin = DisplayUtil.dp2px(10f)
            })
        }

        refreshData()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A null option counts as no legend. mNeededWidth is in pixels, but extraRightOffset takes
        // dp, so 10 is added before converting. For example, 110px at density 2 gives px2dp(120) =
        // 60dp.
        if (option?.showlegend ?: 0 == 1) {
            chart?.let {
                it.extraRightOffset = DisplayUtil.px2dp(10 + it.legend.mNeededWidth)
                it.invalidate()
            }

        }
    }

    private fun refreshData() {
        val entries: ArrayList<PieEntry> = ArrayList<PieEntry>()

        /***
         * 此处：
         * Entry为每项饼图
         * 得到每项的结果和类名
         */
        try {
            // Each data item becomes one slice, with its value parsed to Float and its name as the
            // label. A null list, a null value or a failed toFloat is printed and stops the loop,
            // so any slices added before the failure still draw as a partial or empty pie.
            option?.data!!.map {
                var left: Float = it.value!!.toFloat()
                var right: String? = it.name
                entries.add(PieEntry(left, right))
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }


        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)

        // Slices get a 2-unit gap between them and pop out by 5 when selected.
        dataSet.sliceSpace = 2f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // add a lot of colors

        dataSet.colors = Palette.getColorIntArray(dataSet.entryCount).toCollection(ArrayList())

        //设置中间是否镂空
        chart?.setDrawHoleEnabled(option?.hollow == 1)

        //设置图列属性
        if (option?.showlegend == 1) {
            val l: Legend = chart!!.legend
            // The custom legend replaces the automatic one, with one entry per slice labelled
            // "name value". It shows the raw entry value, not the percentage: 12.346 becomes "A
            // 12.35" and 3.0 becomes "A 3".
            val legendEntryArray = arrayOfNulls<LegendEntry>(dataSet.entryCount)
            for (i in 0 until dataSet.entryCount) {
                var entry = dataSet.getEntryForIndex(i)
                // The colour comes from the same list the slices use, so each legend dot matches
                // its slice. get(i) requires Palette to return at least entryCount colours.
                var textColor = dataSet.getColors()?.get(i)!!
                legendEntryArray[i] = LegendEntry(
                    "${entry?.label} ${getNoMoreThanTwoDigits((entry?.value ?: 0f).toDouble())}",
                    Legend.LegendForm.CIRCLE,
                    14f,
                    1f,
                    null, textColor
                )
            }
            l.setCustom(legendEntryArray)
        } else {
            chart!!.legend.isEnabled = false
        }


        val data = PieData(dataSet)
        //仅option.showpercentage为1时，才显示
        if (option?.showpercentage != 1) {
            data.setDrawValues(false)
        }
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)
        // The formatter receives the chart so that getPieLabel can read the percent flag at draw
        // time.
        data.setValueFormatter(CustomFormatter(chart))

        chart!!.data = data
        // Any highlighted slice is cleared before redrawing, because its index may not exist in
        // the new data.
        chart!!.highlightValues(null)
        chart!!.invalidate()
    }

    /**
     * 设置小数位数控制
     */
    private fun getNoMoreThanTwoDigits(num: Double): String {
        // 设置保留位数
        val format: DecimalFormat = DecimalFormat("0.##")
        // 未保留小数的舍入规则：四舍五入
        format.setRoundingMode(RoundingMode.HALF_UP)
        // 格式化小数
        return format.format(num)
    }

    /**
     * Formats values to at most two decimals with HALF_UP rounding. getPieLabel appends " %" only
     * when the chart uses percent values, so 33.333 becomes "33.33 %" with the flag on and "33.33"
     * with it off.
     */
    class CustomFormatter : ValueFormatter {

        private var mFormat: DecimalFormat

        val pieChart: PieChart?

        constructor(pieChart: PieChart?) {
            mFormat = DecimalFormat("0.##")
            this.pieChart = pieChart
        }

        override fun getFormattedValue(value: Float): String {
            mFormat.setRoundingMode(RoundingMode.HALF_UP)
            return "${mFormat.format(value)} %"
        }

        override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
            return if (pieChart != null && pieChart!!.isUsePercentValuesEnabled) {
                // Converted to percent
                getFormattedValue(value)
            } else {
                // raw value, skip percent sign
                mFormat.format(value)
            }
        }

    }

    override fun getData(): FormViewData<XcPieOption> {
        return FormViewData(option!!)
    }

    override fun refresh(data: FormViewData<XcPieOption>?) {
        // Null data keeps the current option and the chart as drawn.
        option = data?.value ?: option
        if (option != null) {
            refreshData()
        }
    }

    override fun setReadonly(readonly: Boolean) {

    }

    override fun getView(): View = this

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

}
