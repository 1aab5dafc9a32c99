/*
 * Builds a bar chart view from an XcBarOption by inflating a layout that holds both a vertical and
 * a horizontal chart, then showing only the one chosen by the option's direction. The constructor
 * runs a fixed sequence: inflate and find both charts, resolve option strings into typed fields,
 * configure the visible chart, then load the option's data. resolveOption must run before any
 * chart setup because the notNull-delegated flags throw if read while unset. setChartData can be
 * called again later and reuses the existing data set when one is present; getView hands back the
 * inflated root for the caller to attach.
 */
package com.ixrenix.apaas.widget.xchart.bar

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.base.XAxisValueFormatter
import kotlin.properties.Delegates

internal class XcBarViewLayout(root: ViewGroup, option: XcBarOption) {
    private lateinit var layout: View
    private lateinit var option: XcBarOption

    private lateinit var verticalChart: BarChart
    private lateinit var horizontalBarChart: HorizontalBarChart

    private var isVertical: Boolean = true
    /**
     * Delegates.notNull fields throw IllegalStateException if read before resolveOption assigns
     * them.
     */
    private var barColor by Delegates.notNull<Int>()
    private lateinit var style: String
    private lateinit var direction: String
    private var showxaxis by Delegates.notNull<Boolean>()
    private var showyaxis by Delegates.notNull<Boolean>()
    private var showvalue by Delegates.notNull<Boolean>()

    init {
        initView(root, option)
    }

    private fun initView(root: ViewGroup, option: XcBarOption) {
        this.option = option
        val inflater = LayoutInflater.from(root.context)
        // attachToRoot is false, so the view is not added to root; the caller must add what
        // getView returns.
        layout = inflater.inflate(
            R.layout.xc_barview_layout,
            root,
            false
        )
        verticalChart = layout.findViewById(R.id.VChart)
        horizontalBarChart = layout.findViewById(R.id.HChart)
        resolveOption(option)
        initChartView(root.context)
        setChartData(option.data)
    }

    private fun resolveOption(option: XcBarOption) {
        // An absent color becomes an empty string, so parseColor receives Color.GREEN as its
        // fallback.
        barColor = ColorUtil.parseColor(option.color.orEmpty(), Color.GREEN)
        style = option.style?.takeIf { it.isNotBlank() } ?: "smooth"
        // Any value other than exactly "vertical", such as "horizontal" or "Vertical", makes the
        // chart horizontal.
        direction = option.direction?.takeIf { it.isNotBlank() } ?: "vertical"
        isVertical = direction == "vertical"
        // Only "1" enables; any other non-blank text disables, while null or blank keeps the
        // default (true for both axes, false for showvalue).
        showxaxis = option.showxaxis?.takeIf { it.isNotBlank() }?.let { it == "1" } ?: true
        showyaxis = option.showyaxis?.takeIf { it.isNotBlank() }?.let { it == "1" } ?: true
        showvalue = option.showvalue?.takeIf { it.isNotBlank() }?.let { it == "1" } ?: false
    }

    /**
     * A null list is ignored and the chart keeps what it showed. The orientation is fixed when the
     * object is built, so calls only feed the chart chosen then.
     */
    fun setChartData(data: List<BarChartData>?) {
        if (isVertical) {
            data?.let { setVerticalData(it) }
        } else {
            data?.let { setHorizontalData(it) }
        }
    }

    private fun initChartView(context: Context) {
        if (isVertical) {
            initVerticalChart(context)
        } else {
            initHorizontalChart(context)
        }
    }

    private fun initVerticalChart(context: Context) {
        verticalChart.visibility = View.VISIBLE
        horizontalBarChart.visibility = View.GONE

        // 垂直图表设置
        verticalChart.description.isEnabled = false
        
        // X轴设置
        val xAxis = verticalChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.isEnabled = showxaxis
        
        // Y轴设置(左)
        val leftAxis = verticalChart.axisLeft
        // The value axis starts at zero, so bars grow from a zero baseline.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.axisMinimum = 0f
        leftAxis.isEnabled = showyaxis
        leftAxis.setDrawAxisLine(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        
        // Y轴设置(右)
        val rightAxis = verticalChart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.axisMinimum = 0f
        rightAxis.setDrawAxisLine(false)
        // The right axis stays enabled with showyaxis but draws no labels, keeping only its grid
        // settings.
        rightAxis.setDrawLabels(false)
        rightAxis.enableGridDashedLine(10f, 10f, 0f)
        rightAxis.isEnabled = showyaxis
        
        // 图例设置
        val legend = verticalChart.legend
        legend.isEnabled = false
        
        // 交互设置
        verticalChart.isDoubleTapToZoomEnabled = false
        verticalChart.setScaleEnabled(false)
        verticalChart.setPinchZoom(false)
        
    }

    private fun initHorizontalChart(context: Context) {
        verticalChart.visibility = View.GONE
        horizontalBarChart.visibility = View.VISIBLE

        // 水平图表设置
        horizontalBarChart.description.isEnabled = false

        // X轴设置
        val xAxis = horizontalBarChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.isEnabled = showxaxis
        
        // Y轴设置(左)
        val leftAxis = horizontalBarChart.axisLeft
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        leftAxis.axisMinimum = 0f
        leftAxis.isEnabled = showyaxis
        leftAxis.setDrawAxisLine(true)
        // Here the left axis hides its labels and the right axis draws them, so value labels
        // appear on one side only.
        leftAxis.setDrawLabels(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        
        // Y轴设置(右)
        val rightAxis = horizontalBarChart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.axisMinimum = 0f
        rightAxis.setDrawAxisLine(true)
        rightAxis.setDrawLabels(true)
        rightAxis.enableGridDashedLine(10f, 10f, 0f)
        rightAxis.isEnabled = showyaxis
        
        // 图例设置
        val legend = horizontalBarChart.legend
        legend.isEnabled = false
        
        // 交互设置
        horizontalBarChart.isDoubleTapToZoomEnabled = false
        horizontalBarChart.setScaleEnabled(false)
        horizontalBarChart.setPinchZoom(false)

    }

    private fun setVerticalData(datas: List<BarChartData>) {
        val entries = ArrayList<BarEntry>()
        val xValues = ArrayList<String>()

        // Each item becomes one bar at x equal to its index, and its name is stored at the same
        // position for the axis formatter. For example, [("A", 3), ("B", null)] gives entries (0,
        // 3) and (1, 0) with labels "A" and "B"; a null name becomes an empty label.
        for (i in datas.indices) {
            xValues.add(datas[i].name ?: "")
            entries.add(BarEntry(i.toFloat(), datas[i].value?.toFloat() ?: 0f))
        }

        verticalChart.xAxis.valueFormatter = XAxisValueFormatter().apply {
            setXValues(xValues)
        }

        // When a data set already exists, only its entries are swapped and both the data and the
        // chart are notified. Color, value visibility and bar width keep the values from when the
        // data was first built.
        if (verticalChart.data != null && verticalChart.data.dataSetCount > 0) {
            val dataSet = verticalChart.data.getDataSetByIndex(0) as BarDataSet
            dataSet.values = entries
            verticalChart.data.notifyDataChanged()
            verticalChart.notifyDataSetChanged()
        } else {
            // option.title becomes the data set label, though the legend that would show it is
            // disabled.
            val set = BarDataSet(entries, option.title).apply {
                setDrawIcons(false)
                color = barColor
                setDrawValues(showvalue)
            }
            val dataSets = listOf<IBarDataSet>(set)
            val data = BarData(dataSets).apply {
                setValueTextSize(10f)
                // Bar width is in x-axis units: 5 items give 0.4, 6 or more give 0.8, so few bars
                // are drawn narrower.
                barWidth = if(datas.size < 6) .4f else .8f
            }
            verticalChart.data = data
        }
        // One label per item; with granularity 1 each label lands on an integer index. An empty
        // list sets the count to zero.
        verticalChart.xAxis.labelCount = datas.size
        // invalidate forces a redraw after either the update or the new-data branch.
        verticalChart.invalidate()
    }

    private fun setHorizontalData(datas: List<BarChartData>) {
        val entries = ArrayList<BarEntry>()
        val xValues = ArrayList<String>()

        for (i in datas.indices) {
            xValues.add(datas[i].name ?: "")
            entries.add(BarEntry(i.toFloat(), datas[i].value?.toFloat() ?: 0f))
        }

        // Mirrors the vertical path. In a horizontal bar chart the x axis carries the category
        // names, so the formatter maps each bar index to its name.
        horizontalBarChart.xAxis.valueFormatter = XAxisValueFormatter().apply {
            setXValues(xValues)
        }

        if (horizontalBarChart.data != null && horizontalBarChart.data.dataSetCount > 0) {
            val dataSet = horizontalBarChart.data.getDataSetByIndex(0) as BarDataSet
            dataSet.values = entries
            horizontalBarChart.data.notifyDataChanged()
            horizontalBarChart.notifyDataSetChanged()
        } else {
            val set = BarDataSet(entries, option.title).apply {
                setDrawIcons(false)
                color = barColor
                setDrawValues(showvalue)
            }
            val dataSets = listOf<IBarDataSet>(set)
            val data = BarData(dataSets).apply {
                setValueTextSize(10f)
                barWidth = if(datas.size < 6) .4f else .8f
            }
            horizontalBarChart.data = data
        }
        horizontalBarChart.xAxis.labelCount = datas.size
        horizontalBarChart.invalidate()
    }

    /**
     * Returns the same inflated root each time; both charts live inside it with one set to GONE.
     */
    fun getView(): View = layout
}
