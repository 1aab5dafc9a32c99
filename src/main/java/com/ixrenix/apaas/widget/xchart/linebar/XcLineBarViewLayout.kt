/*
 * Builds a chart widget that draws bar series and line series together on one CombinedChart, with
 * a title, a custom legend and a tap-to-show detail panel. The constructor inflates the layout and
 * parses the option flags. It then configures the chart once and registers this object as its
 * value-selection and gesture listener. setChartData turns the series into BarData and LineData,
 * writing each series' palette color back into the series objects. It then builds the legend from
 * those colors, so it must run after data generation. Selecting a value fills the detail panel
 * with every series' value at that x index, moves it over the matching bar and highlights all data
 * sets at that index; dragging the chart hides it again.
 */
package com.ixrenix.apaas.widget.xchart.linebar

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.base.XAxisValueFormatter
import com.ixrenix.apaas.widget.xchart.base.YAxisValueFormatter
import com.ixrenix.apaas.widget.xchart.base.qualitative
import com.ixrenix.apaas.widget.xchart.base.sequentialMap
import kotlin.properties.Delegates

/**
 * Listens to its own chart for selections and gestures; the inflated view is not attached to root,
 * so callers must add getView() to a hierarchy themselves.
 */
class XcLineBarViewLayout(root: ViewGroup, option: XcLineBarOption) : OnChartValueSelectedListener,
    OnChartGestureListener {
    private lateinit var layout: View
    private lateinit var combinedChart: CombinedChart
    private lateinit var titleLayout: TextView
    private lateinit var detailLayout: ViewGroup
    private lateinit var legendLayout: ViewGroup
    /**
     * These notNull flags throw if read before resolveOption assigns them; init runs resolveOption
     * before initChartView reads them.
     */
    private var showlegend: Boolean by Delegates.notNull()
    private var showxaxis: Boolean by Delegates.notNull()
    private var showyaxis: Boolean by Delegates.notNull()
    private var slanted: Boolean by Delegates.notNull()
    /**
     * One rect is reused for every selection; it holds the chosen bar's bounds, first in chart
     * values and then in pixels.
     */
    private val onValueSelectedRectF = RectF()
    private var showBarValue: Boolean by Delegates.notNull()
    private var showLineValue: Boolean by Delegates.notNull()
    /**
     * Each series' color field is overwritten by generateLineData, and both the legend and the
     * detail rows read it back.
     */
    private var lineValueList: List<XcLineBarData.SeriesData>? = null
    private var barValueList: List<XcLineBarData.SeriesData>? = null
    private lateinit var option: XcLineBarOption
    /**
     * Holds only the suffix extracted by resolveYaxiformatter; it is used for the axis label
     * formatter and appended to detail values.
     */
    private var lineYaxisformatter: String? = null
    private var barYaxisformatter: String? = null
    private var barDirection: String by Delegates.notNull()
    /**
     * Value count of the first bar series, set in generateBarData; it becomes the x-axis maximum
     * when more than one bar series is configured.
     */
    private var barOneSeriesDataCount: Float = 0.toFloat()
    /**
     * Kept so the detail header can look up the x label of a selected index.
     */
    private var lineBarData: XcLineBarData? = null

    init {
        initView(root, option)
    }

    /**
     * Views must be found before initChartView uses them, and resolveOption must run first because
     * initChartView reads the parsed flags; listeners are attached last.
     */
    private fun initView(root: ViewGroup, content: XcLineBarOption) {
        this.option = content
        val inflater = LayoutInflater.from(root.context)
        layout = inflater.inflate(R.layout.xc_linebarview_layout, root, false)
        combinedChart = layout.findViewById(R.id.combinedChart)
        titleLayout = layout.findViewById(R.id.titleLayout)
        detailLayout = layout.findViewById(R.id.detailLayout)
        legendLayout = layout.findViewById(R.id.legendLayout)
        resolveOption(option)
        initChartView(root.context)
        setListener()
    }

    private fun resolveOption(option: XcLineBarOption) {
        // A null or blank flag falls back to the default (true here, false for slanted). Otherwise
        // only the exact string "1" enables a flag, so "true" or "yes" disables it.
        showlegend = if(option.showlegend.isNullOrBlank()) true else option.showlegend.equals("1")
        showxaxis = if (option.showxaxis.isNullOrBlank()) true else option.showxaxis.equals("1")
        showyaxis = if(option.showyaxis.isNullOrBlank()) true else option.showyaxis.equals("1")
        slanted = if(option.slanted.isNullOrBlank()) false else option.slanted.equals("1")
        // A missing barOption makes showvalue null, which counts as blank, so bar values are shown
        // by default.
        showBarValue = if(option.barOption?.showvalue.isNullOrBlank()) true else option.barOption?.showvalue.equals("1")
        showLineValue = if(option.lineOption?.showvalue.isNullOrBlank()) true else option.lineOption?.showvalue.equals("1")
        barYaxisformatter = resolveYaxiformatter(option.barOption?.yaxisformatter)
        lineYaxisformatter = resolveYaxiformatter(option.lineOption?.yaxisformatter)
        barDirection = if(option.barOption?.direction.isNullOrBlank()) "vertical" else option.barOption?.direction.toString()
    }

    /**
     * The lists are replaced before branching so that hasBarValues and hasLineValues describe the
     * new data. Legend and axis formatters come after setCombineChartData because they depend on
     * the colors and series that it prepares. Null data clears the chart instead.
     */
    fun setChartData(data: XcLineBarData?) {
        lineBarData = data
        lineValueList = data?.lineValueList
        barValueList = data?.barValueList
        if (data != null) {
            setCombineChartData(data)
            initLegendLayout()
            setYAxisValueFormatter()
        }else{
            showNoDataText()
        }
    }

    /**
     * With bars, the bar suffix goes on the left axis and the line suffix on the right, matching
     * the RIGHT dependency of line sets. Without bars, line sets use the left axis, so the line
     * suffix goes there. A null suffix leaves the axis formatter untouched.
     */
    private fun setYAxisValueFormatter(){
        if (hasBarValues()){
            barYaxisformatter?.let {
                val barYAxisValueFormatter = YAxisValueFormatter(it)
                combinedChart.axisLeft.valueFormatter = barYAxisValueFormatter
            }
            lineYaxisformatter?.let {
                val lineYAxisValueFormatter = YAxisValueFormatter(it)
                combinedChart.axisRight.valueFormatter = lineYAxisValueFormatter
            }
        } else {
            lineYaxisformatter?.let {
                val lineYAxisValueFormatter = YAxisValueFormatter(it)
                combinedChart.axisLeft.valueFormatter = lineYAxisValueFormatter
            }
        }


    }


    /**
     * One-time chart setup. The x minimum set here is overwritten for each data set by
     * setChartAxisMiniMaximum. Right-axis labels start hidden and are switched on by
     * generateLineData.
     */
    private fun initChartView(context: Context) {
        combinedChart.apply {
            description.isEnabled = false
            extraBottomOffset = 10f
            isAutoScaleMinMaxEnabled = true
            setExtraOffsets(5f, 10f, 5f, 5f)
        }
        combinedChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            granularity = 1f
            isEnabled = showxaxis
            // Slanted labels are rotated by -45 degrees; otherwise they stay horizontal.
            labelRotationAngle = if (slanted) -45f else 0f
            spaceMax = 0.5f
            spaceMin = 0.5f
            axisMinimum = 0f
        }
        combinedChart.axisLeft.apply {
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            // spaceTop is a percentage of the axis range, so 15 leaves 15% headroom above the
            // tallest value.
            spaceTop = 15f
            axisMinimum = 0f
            isEnabled = showyaxis
            setDrawAxisLine(false)
            isGranularityEnabled = true
            // Dashed grid lines use 10-pixel dashes, 10-pixel gaps and phase 0.
            enableGridDashedLine(10f, 10f, 0f)
        }
        combinedChart.axisRight.apply {
            setDrawGridLines(false)
            spaceTop = 15f
            axisMinimum = 0f
            setDrawAxisLine(false)
            setDrawLabels(false)
            isGranularityEnabled = true
            enableGridDashedLine(10f, 10f, 0f)
            isEnabled = showyaxis
        }

        // Entries sit at slot centers (j + 0.5, or inside groups spanning j..j+1), so labels are
        // centered between grid positions rather than on them.
        combinedChart.xAxis.setCenterAxisLabels(true)
        legendLayout.visibility = if(showlegend) View.VISIBLE else View.GONE
        // The library legend is off; initLegendLayout draws its own items in legendLayout instead.
        combinedChart.legend.isEnabled = false
        titleLayout.text = option.title
        combinedChart.apply {
            setNoDataText("暂无数据")
            setNoDataTextColor(Color.BLACK)
            isDoubleTapToZoomEnabled = false
            // Zooming is disabled, leaving drag (handled in onChartTranslate) and tap as the main
            // gestures.
            setScaleEnabled(false)
            setPinchZoom(false)
        }
    }

    /**
     * Adds one legend item per bar series, then one per line series, the same order used by the
     * detail rows. All items are built before removeAllViews, so each setChartData call replaces
     * the previous legend.
     */
    private fun initLegendLayout() {
        val legendViewList = mutableListOf<ViewGroup>()
        barValueList?.let {
            for ((seriesSize, value) in it.withIndex()){
                // When the option defines a series list, it needs at least as many entries as
                // there are data series, because List.get throws on an index past its end.
                val seriesTitle = option.barOption?.series?.get(seriesSize)?.title ?: ""
                val seriesColor = it[seriesSize].color ?: "#4D4D4D"
                // Color.parseColor throws IllegalArgumentException on text it cannot parse; the
                // fallback only covers a null color.
                val color = Color.parseColor(seriesColor)
                val legendView = LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_legend_item, null, false) as ViewGroup
                val label = legendView.findViewById<TextView>(R.id.label)
                val colorView = legendView.findViewById<View>(R.id.legend)
                label.text = seriesTitle
                colorView.setBackgroundColor(color)
                legendViewList.add(legendView)
            }
        }
        lineValueList?.let {
            for ((seriesSize, value) in it.withIndex()){
                val seriesTitle = option.lineOption?.series?.get(seriesSize)?.title ?: ""
                val seriesColor = it[seriesSize].color ?: "#4D4D4D"
                val color = Color.parseColor(seriesColor)
                val legendView = LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_legend_item, null, false) as ViewGroup
                val label = legendView.findViewById<TextView>(R.id.label)
                val colorView = legendView.findViewById<View>(R.id.legend)
                label.text = seriesTitle
                colorView.setBackgroundColor(color)
                // Line items shrink the swatch to 2 pixels high so it reads as a stroke, while bar
                // items keep a solid block.
                colorView.layoutParams.height  = 2
                legendViewList.add(legendView)
            }
        }
        legendLayout.removeAllViews()
        for (legendView in legendViewList){
            legendLayout.addView(legendView)
        }

    }

    /**
     * Picks the x range by the configured bar series count. With 0 bars and four line points at
     * 0.5..3.5, the range is 0.5..4. With 1 bar series, entries at 0.5..3.5 give 0..4, so each bar
     * is centered in a unit slot. With more, groups start at 0 and each spans exactly 1, so three
     * values give 0..3.
     */
    private fun setChartAxisMiniMaximum(data: CombinedData) {
        (option.barOption?.series?.size ?: 0).apply {
            when(this){
                0 -> {
                    combinedChart.xAxis.axisMinimum = data.xMin
                    combinedChart.xAxis.axisMaximum = data.xMax + 0.5f
                }
                1 -> {
                    combinedChart.xAxis.axisMinimum = data.xMin - 0.5f
                    combinedChart.xAxis.axisMaximum = data.xMax + 0.5f
                }else ->{
                combinedChart.xAxis.axisMinimum = data.xMin
                combinedChart.xAxis.axisMaximum = barOneSeriesDataCount
            }
            }
        }

    }

    /**
     * When x labels are present, the label count is set to their number and the labels are handed
     * to XAxisValueFormatter; otherwise the axis formatter from an earlier call stays.
     */
    private fun generateXAxisValues(xcLineBarData: XcLineBarData?) {
        xcLineBarData?.let { barLineBarData ->
            barLineBarData.xAxisValues?.let { barXAxisValues ->
                val xAxisValueFormatter = XAxisValueFormatter()
                combinedChart.xAxis.labelCount = barXAxisValues.size
                xAxisValueFormatter.setXValues(barXAxisValues)
                combinedChart.xAxis.valueFormatter = xAxisValueFormatter
            }
        }
    }



    /**
     * Returns null when there are no line series. With more than 6 series in total, colors cycle
     * through qualitative indices 0..21; otherwise the sequentialMap palette for the total count
     * is used, and the `!!` throws if that count has no entry. Bars take palette indices
     * 0..barCount-1 and lines take barCount+i. For example, with 2 bars and 1 line,
     * sequentialMap[3] is used and the line gets index 2.
     */
    private fun generateLineData(xcLineBarData: XcLineBarData?): LineData? {
        val barSeriesCount = xcLineBarData?.barSeriesSize ?: 0
        val lineSeriesCount = xcLineBarData?.lineSeriesSize ?: 0
        if (!hasLineValues())return null
        // Right-axis labels are enabled whenever line data exists.
        combinedChart.axisRight.setDrawLabels(true)
        val mColor: Array<String>
        if (lineSeriesCount + barSeriesCount > 6) {
            val colorArray = Array(lineSeriesCount + barSeriesCount) { "" }
            for (i in 0 until lineSeriesCount + barSeriesCount) {
                colorArray[i] = qualitative[i % 22]
            }
            mColor = colorArray
        } else {
            mColor = sequentialMap[lineSeriesCount + barSeriesCount]!!
        }
        val lineData = LineData()
        val decimalDigits = option.lineOption?.decimaldigits
        // When decimal digits are set, each value is rounded through DefaultValueFormatter and
        // parsed back. Thousands separators are stripped first: with digits "1", 1234.56 gives
        // "1,234.6" and then 1234.6.
        val xValueFormatter = if (decimalDigits.isNullOrBlank()) null else
            DefaultValueFormatter(SafeParser.safeToInt(decimalDigits))
        for (i in lineValueList!!.indices) {
            val label = option.lineOption?.series?.get(i)?.title ?: ""
            val entrys = ArrayList<Entry>()
            val values = lineValueList!![i].values
            if (values != null) {
                for (j in values.indices) {
                    var value = values[j].toFloat()
                    xValueFormatter?.let {
                        it.getFormattedValue(values[j].toFloat()).apply {
                            value = this.replace(",", "").toFloat()
                        }
                    }
                    // Points sit at j + 0.5, the center of slot j, which lines them up with single
                    // bars and with the center of each bar group.
                    entrys.add(Entry(j + 0.5f, value))
                }
            }
            // The color is written back into the series so the legend and the detail rows match
            // the drawn line.
            lineValueList!![i].color = mColor[barSeriesCount + i]
            val color = Color.parseColor(mColor[barSeriesCount + i])
            val set = LineDataSet(entrys, label)
            set.valueFormatter = xValueFormatter
            set.color = color
            set.lineWidth = 2.5f
            set.setCircleColor(color)
            set.circleRadius = 5f
            set.fillColor = color
            set.mode = LineDataSet.Mode.CUBIC_BEZIER
            set.setDrawValues(true)
            set.axisDependency = if (hasBarValues()) YAxis.AxisDependency.RIGHT else YAxis.AxisDependency.LEFT
            set.setDrawValues(showLineValue)

            lineData.addDataSet(set)
        }
        return lineData
    }

    /**
     * Uses the same palette choice as generateLineData but gives bars the first indices. A single
     * series places entries at j + 0.5. With several series, entries start at j and groupBars then
     * moves them inside their group.
     */
    private fun generateBarData(xcLineBarData: XcLineBarData?): BarData? {
        val barSeriesCount = xcLineBarData?.barSeriesSize ?: 0
        val lineSeriesCount =  xcLineBarData?.lineSeriesSize ?: 0
        if (!hasBarValues()) return null
        val mColor: Array<String>
        if (lineSeriesCount + barSeriesCount > 6) {
            val colorArray = Array(lineSeriesCount + barSeriesCount) { "" }
            for (i in 0 until lineSeriesCount + barSeriesCount) {
                colorArray[i] = qualitative[i % 22]
            }
            mColor = colorArray
        } else {
            mColor = sequentialMap[lineSeriesCount + barSeriesCount]!!
        }
        val barData = BarData()
        val decimalDigits = option.barOption?.decimaldigits
        val xValueFormatter = if (decimalDigits.isNullOrBlank()) null else
            DefaultValueFormatter(SafeParser.safeToInt(decimalDigits))
        for (i in barValueList!!.indices) {
            val label = option.barOption?.series?.get(i)?.title ?: ""
            val entrys = ArrayList<BarEntry>()
            val values = barValueList!![i].values
            if(values != null){
                for (j in values.indices) {
                    var value = values[j].toFloat()
                    xValueFormatter?.let {
                        it.getFormattedValue(values[j].toFloat()).apply {
                            value = this.replace(",", "").toFloat()
                        }
                    }
                    if(barSeriesCount == 1){
                        entrys.add(BarEntry(j + 0.5f , value))
                    }else {
                        entrys.add(BarEntry(j.toFloat() , value))
                    }
                }
            }
            barValueList!![i].color = mColor[i]
            val color = Color.parseColor(mColor[i])
            val set = BarDataSet(entrys, label)
            set.valueFormatter = xValueFormatter
            set.color = color
            set.axisDependency = YAxis.AxisDependency.LEFT
            set.setDrawValues(showBarValue)
            barData.addDataSet(set)
        }
        // Each bar plus its 0.02 spacing takes 0.94/n, so n bars plus the 0.06 group space fill
        // exactly 1 unit. For n = 2, the width is 0.45 and 2 × 0.47 + 0.06 = 1.0. The 0.45 cap
        // only changes the single-series width, from 0.92 to 0.45.
        var barWidth = 0.94f / barSeriesCount - 0.02f
        if(barWidth > 0.45f)barWidth = 0.45f
        barData.barWidth = barWidth
        // hasBarValues returned true above, so index 0 exists.
        barValueList!![0].apply {
            barOneSeriesDataCount = this.values?.size?.toFloat() ?: 0f
        }
        // Grouping from x = 0 rewrites entry x values. With two series, group 0's bars end up at
        // 0.265 and 0.735, and group 1's at 1.265 and 1.735.
        if (barSeriesCount > 1)barData.groupBars(0F, 0.06F, 0.02F)
        return barData
    }



    /**
     * Bar data is generated before line data because it sets barOneSeriesDataCount and the bar
     * colors. The axis range is applied after data is assigned because it reads data.xMin and
     * data.xMax. Any open detail panel is hidden because its contents belong to the old data.
     */
    private fun setCombineChartData(xcLineBarData: XcLineBarData) {
        val data = CombinedData()
        generateXAxisValues(xcLineBarData)
        //柱状图
        data.setData(generateBarData(xcLineBarData))
        //折线
        data.setData(generateLineData(xcLineBarData))
        combinedChart.data = data
        setChartAxisMiniMaximum(data)
        combinedChart.invalidate()
        detailLayout.visibility = View.GONE
    }

    /**
     * Returns the inflated root view; it also supplies the Context used for inflating legend and
     * detail items.
     */
    fun getView():View{
        return layout
    }

    private fun setListener() {
        combinedChart.setOnChartValueSelectedListener(this)
        combinedChart.setOnChartGestureListener(this)
    }

    /**
     * Clearing the selection hides the detail panel.
     */
    override fun onNothingSelected() {
        detailLayout.visibility = View.GONE
    }

    /**
     * Truncating x gives the category index: a line point at 2.5 gives 2, a grouped bar at 0.735
     * gives 0, and a single bar at 1.5 gives 1. The panel is filled, then positioned, then every
     * data set is highlighted at that index.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e == null) return
        val selectIndex = e.x.toInt()
        generateDetailLayout(selectIndex)
        translateDetailLayout(e, selectIndex)
        setChartHighlightValues(selectIndex)
    }

    /**
     * Takes the entry at position selectIndex from each bar and line set and skips sets that are
     * too short. Each set's owning child data is found by identity, and its index becomes the
     * highlight's dataIndex; CombinedChart needs that to know whether a highlight targets bar or
     * line data. The cast holds because only bar and line sets are ever added.
     */
    private fun setChartHighlightValues(selectIndex: Int) {
        val dataSets: List<IDataSet<*>> = combinedChart.data.dataSets
        if (dataSets.size == 0) return
        val highlights = mutableListOf<Highlight>()
        for (i in dataSets.indices) {
            val dataSet = dataSets[i] as IBarLineScatterCandleBubbleDataSet<*>
            if (selectIndex >= dataSet.entryCount) continue
            val entry = dataSet.getEntryForIndex(selectIndex)
            val allData = combinedChart.data.allData
            val dataIndex = allData.indexOfFirst { d -> d.dataSets.any { it === dataSets[i] } }
            if (dataIndex < 0) continue
            val highlighte = Highlight(entry.x, entry.y, allData[dataIndex].dataSets.indexOfFirst { it === dataSets[i] })
            highlighte.dataIndex = dataIndex
            highlights.add(highlighte)
        }
        if (highlights.isEmpty()) return
        combinedChart.highlightValues(highlights.toTypedArray())
    }

    /**
     * The remaining gesture callbacks are required by the interface and do nothing.
     */
    override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) = Unit

    override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) = Unit

    override fun onChartLongPressed(me: MotionEvent?) = Unit

    override fun onChartDoubleTapped(me: MotionEvent?) = Unit

    override fun onChartSingleTapped(me: MotionEvent?) = Unit

    override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) = Unit

    override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) = Unit

    /**
     * Dragging hides the panel and clears all highlights. Resetting the touch listener's last
     * highlight lets the next tap on the same value select it again, instead of being treated as a
     * repeat tap that deselects.
     */
    override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
        detailLayout.visibility = View.GONE
        combinedChart.onTouchListener.setLastHighlighted(null)
        combinedChart.highlightValues(null);
    }


    /**
     * Builds a header with the x label, then one row per bar series and one per line series, in
     * legend order. Each value is formatted with the series type's decimal-digit formatter or the
     * chart's default formatter, stripped of commas and given the axis suffix. With digits "2",
     * value 1234.5 and suffix "%", a row shows "1234.50%".
     */
    private fun generateDetailLayout(selectIndex: Int) {
        val detailLayoutList = mutableListOf<ViewGroup>()
        val headerLayout = LayoutInflater.from(getView().context)
            .inflate(R.layout.xc_linebarview_detail_header, null, false) as ViewGroup
        val header = headerLayout.findViewById<TextView>(R.id.title)
        // Requires an x label at selectIndex when labels exist, because List.get throws past the
        // end.
        header.text = lineBarData?.xAxisValues?.get(selectIndex)
        detailLayoutList.add(headerLayout)
        val defaultValueFormatter: ValueFormatter = combinedChart.defaultValueFormatter
        var xValueFormatter: DefaultValueFormatter? = null
        barValueList?.let {
            for ((seriesIndex, value) in it.withIndex()){
                val seriesTitle = option.barOption?.series?.get(seriesIndex)?.title ?: ""
                val decimalDigits = option.barOption?.decimaldigits
                if (!decimalDigits.isNullOrBlank()){
                    // Every bar series shares the same decimal-digit option, so the formatter does
                    // not need resetting between bar rows.
                    xValueFormatter = DefaultValueFormatter(SafeParser.safeToInt(decimalDigits))
                }
                var value: String
                val valuesList = it[seriesIndex].values
                if (xValueFormatter != null){
                    // Every series needs a value at selectIndex, because List.get throws on a
                    // shorter list.
                    value = xValueFormatter!!.getFormattedValue(SafeParser.safeToFloat(valuesList?.get(selectIndex)))
                        .replace(",", "")
                }else {
                    value = defaultValueFormatter.getFormattedValue(SafeParser.safeToFloat(valuesList?.get(selectIndex)))
                        .replace(",", "")
                }
                val seriesColor = it[seriesIndex].color ?: "#4D4D4D"
                val color = Color.parseColor(seriesColor)
                val itemLayout = LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_detail_item, null, false) as ViewGroup
                val seriesLabel = itemLayout.findViewById<TextView>(R.id.tvSeriesTitle)
                val seriesValue = itemLayout.findViewById<TextView>(R.id.tvSeriesValue)
                val legend = itemLayout.findViewById<View>(R.id.legend)
                seriesLabel.text = seriesTitle
                seriesValue.text = value + (barYaxisformatter ?: "")
                legend.setBackgroundColor(color)
                detailLayoutList.add(itemLayout)
            }
        }
        lineValueList?.let {
            for ((seriesIndex, value) in it.withIndex()){
                val seriesTitle = option.lineOption?.series?.get(seriesIndex)?.title ?: ""
                val decimalDigits = option.lineOption?.decimaldigits
                // Reset so that a formatter built for bars does not carry over to line rows that
                // have no decimal-digit option.
                xValueFormatter = null
                if (!decimalDigits.isNullOrBlank()){
                    xValueFormatter = DefaultValueFormatter(SafeParser.safeToInt(decimalDigits))
                }
                var value: String
                val valuesList = it[seriesIndex].values
                if (xValueFormatter != null){
                    value = xValueFormatter!!.getFormattedValue(SafeParser.safeToFloat(valuesList?.get(selectIndex)))
                        .replace(",", "")
                }else {
                    value = defaultValueFormatter.getFormattedValue(SafeParser.safeToFloat(valuesList?.get(selectIndex)))
                        .replace(",", "")
                }
                val seriesColor = it[seriesIndex].color ?: "#4D4D4D"
                val color = Color.parseColor(seriesColor)
                val itemLayout = LayoutInflater.from(getView().context)
                    .inflate(R.layout.xc_linebarview_detail_item, null, false) as ViewGroup
                val seriesLabel = itemLayout.findViewById<TextView>(R.id.tvSeriesTitle)
                val seriesValue = itemLayout.findViewById<TextView>(R.id.tvSeriesValue)
                val legend = itemLayout.findViewById<View>(R.id.legend)
                seriesLabel.text = seriesTitle
                seriesValue.text = value + (lineYaxisformatter ?: "")
                legend.setBackgroundColor(color)
                // Line rows use a 2-pixel-high swatch, as in the legend.
                legend.layoutParams.height = 2
                detailLayoutList.add(itemLayout)
            }
        }
        // Rows are collected before the old ones are removed, so the panel is rebuilt from scratch
        // on each selection.
        detailLayout.visibility = View.VISIBLE
        detailLayout.removeAllViews()
        for (detail in detailLayoutList){
            detailLayout.addView(detail)
        }
    }

    /**
     * A bar entry is positioned by its own bounds; a line entry borrows the bar at the same index
     * from the middle bar set. Without bar sets, the panel keeps its previous translation.
     * Measuring with UNSPECIFIED gives the panel's natural width before any layout pass, and
     * calTranslationX needs that width.
     */
    private fun translateDetailLayout(e: Entry, selectIndex: Int) {
        val barRect = onValueSelectedRectF
        when(e){
            is BarEntry -> {
                getBarBounds(e, barRect)
                detailLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val translationX = calTranslationX(barRect)
                detailLayout.translationX = translationX
            }
            else -> {
                val barEntry = findNearbyBarEntry(selectIndex)
                barEntry?.let {
                    getBarBounds(it, barRect)
                    detailLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    val translationX = calTranslationX(barRect)
                    detailLayout.translationX = translationX
                }
            }
        }


    }

    /**
     * Picks the middle bar set by size / 2: three sets give index 1, and two sets also give index
     * 1, the right one. The entry is taken by position, so after groupBars its x is its own bar's
     * center inside the group.
     */
    private fun findNearbyBarEntry(selectIndex: Int): BarEntry? {
        val dataSets: List<IDataSet<*>> = combinedChart.data.dataSets
        val dataSetsTemp = mutableListOf<BarDataSet>()
        dataSets.forEach {
            if(it is BarDataSet){
                dataSetsTemp.add(it)
            }
        }
        if ( dataSetsTemp.size == 0) return null
        return dataSetsTemp[ dataSetsTemp.size / 2].getEntryForIndex(selectIndex)
    }

    //计算柱形的像素位置
    private fun getBarBounds(e: BarEntry, outputRect: RectF) {
        // Builds the bar's rectangle in chart values from x ± half the shared bar width, spanning
        // from y to 0. A positive y sets the top, a negative y sets the bottom. For x 0.265 and
        // width 0.45, the rectangle runs from 0.04 to 0.49. The rectangle is then converted to
        // pixels with the transformer for the set's axis. Exceptions are only printed, which
        // leaves the rect with earlier values.
        if (combinedChart.data.barData == null) return
        try {
            var dataSet: IBarLineScatterCandleBubbleDataSet<*> =
                combinedChart.data.getDataSetForEntry(e) as IBarLineScatterCandleBubbleDataSet<*>
            if (dataSet is LineDataSet) {
                dataSet = dataSet as LineDataSet
            } else {
                dataSet = dataSet as IBarDataSet
            }
            val y: Float = e.y
            val x: Float = e.x
            val barWidth: Float = combinedChart.data.barData.barWidth
            val barWidthHalf = barWidth / 2.0f
            val top= if (y >= 0) y else 0.0f
            val bottom = if (y <= 0) y else 0.0f
            outputRect.set(
                x - barWidthHalf,
                top,
                x + barWidthHalf,
                bottom
            )
            val trans = combinedChart.getTransformer(dataSet.axisDependency)
            trans.rectValueToPixel(outputRect)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Centers the panel over the bar's center. A bar starting at or left of 0, or one centered
     * within half the panel width of the left edge, leaves the panel at 0, and a panel that would
     * run past the right edge is right-aligned. With layout 1000 and panel 300: center 500 gives
     * 350, center 900 gives 700 (since 1050 > 1000), and center 100 gives 0.
     */
    private fun calTranslationX(barRect: RectF): Float {
        val barWidth = barRect.right - barRect.left
        var translationX = 0f
        if (barRect.left <= 0f) {
//            the bar is left outside
        } else if (barRect.left + barWidth / 2 > detailLayout.measuredWidth / 2) {
            //the bar is left inside
            if (barRect.left + barWidth / 2 - detailLayout.measuredWidth / 2 + detailLayout.measuredWidth > layout.width) {
                //the detail view would overflow on the right, so align it to the right edge
                translationX = (layout.width - detailLayout.measuredWidth).toFloat()
            } else {
                translationX = (barRect.left + barWidth / 2 - detailLayout.measuredWidth / 2).toFloat()
            }
        }
        return translationX
    }

    /**
     * Clears data and highlights from the chart and shows the no-data text again.
     */
    private fun showNoDataText() {
        combinedChart.apply {
            clear()
            setNoDataText("暂无数据")
            setNoDataTextColor(Color.BLACK)
            invalidate()
        }
    }

    /**
     * Null and empty lists both count as having no bar values.
     */
    private fun hasBarValues(): Boolean {
        barValueList ?: return false
        if (barValueList!!.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Null and empty lists both count as having no line values.
     */
    private fun hasLineValues(): Boolean {
        lineValueList ?: return false
        if (lineValueList!!.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Keeps the text after the first "}": "{value}%" gives "%", "{value}" gives an empty suffix,
     * and text without "}" is returned whole. Only the second piece is kept, so "{a}b}c" gives
     * "b".
     */
    private fun resolveYaxiformatter(content: String?): String? {
        return if(content == null){
            null
        }else {
            if(content.contains("}")){
                val split = content.split("}")
                if (split.size > 1)split[1] else split[0]
            }else {
                content
            }
        }

    }

}
