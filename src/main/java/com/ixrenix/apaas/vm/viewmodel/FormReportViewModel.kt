/*
 * Shows a report value, given as JSON text, either as a table or as a chart inside a white
 * container, with an optional title. Values arrive through updateControlValue or updateValue and
 * are kept in textValue. They are drawn by updateView once the view exists, and viewDidLoad
 * replays the stored value so that a value set earlier is not lost. When the JSON's widgettype is
 * "grid", the rows are parsed into tableValue and the column definitions into columns, and
 * xwTableViewCallback reads both as the table creates and binds rows. Any other JSON goes to a
 * chart view, and the title, table and chart are each created once and then reused.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose
import com.jayway.jsonpath.JsonPath
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.TableModelData
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback
import com.ixrenix.apaas.widget.table.model.XWRowModel
import com.ixrenix.apaas.widget.table.model.XWTableColumn
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout
import com.ixrenix.apaas.widget.view.FormTable
import com.ixrenix.apaas.widget.view.layout.FormLayout
import com.ixrenix.apaas.widget.view.report.FormReportChartView

class FormReportViewModel : FormViewModel(), SimpleValueProtocol, FCControlProtocol {

    /**
     * Container created in initView; updateView and appendTitleView append to it, so they may only
     * run after initView.
     */
    private lateinit var shelf: FormLayout
    private var titleView: TextView? = null
    var chartView: FormReportChartView? = null
    private var formTable: FormTable? = null

    private var textValue: String? = null
    /**
     * Table rows, each mapping a column key to its cell text; cleared and refilled on every table
     * update and indexed by row position in onBindView.
     */
    private val tableValue: MutableList<Map<String, String?>> = mutableListOf()
    /**
     * One map per column with "title", "type" and "key" entries, built only when the table is
     * first created; "key" must match the keys used in tableValue rows.
     */
    private var columns: ArrayList<HashMap<String, Any?>>? = null


    /**
     * Number of entries in columns, read by onCreateView to decide how many cells each row gets.
     */
    private var columnSize: Int = 0

    /**
     * Row adapter for the table: onCreateView builds one TextView per column, and onBindView fills
     * those views from tableValue.
     */
    private val xwTableViewCallback: XWTableViewCallback = object : XWTableViewCallback() {
        /**
         * 创建行中每个Cell对应的View
         * @param rowLayout Cell的容器
         * @return 表格最小的渲染单元。
         */
        override fun onCreateView(rowLayout: XWTableRowLayout): XWRowModel {
            val rowModel = XWRowModel()
            val columnViews = arrayListOf<View>()
            // Each cell is tagged with its column's "key", so that onBindView can look up the row
            // value without using the column index.
            for (columnIndex in 0 until columnSize) {
                val itemMap: HashMap<String, Any?> = columns!![columnIndex]
                val textView = TextView(rowLayout!!.context)
                val lp =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0f
                    )
                textView.gravity = Gravity.CENTER
                textView.layoutParams = lp
                textView.tag = itemMap["key"]
                columnViews.add(textView)
            }
            rowModel.columnViews = columnViews
            rowModel.rowLayout = rowLayout
            return rowModel
        }

        /**
         * 将数组中的内容渲染到Cell中
         * @param rowModel 表格最小的渲染单元
         * @param rowPosition 行位置
         */
        override fun onBindView(rowModel: XWRowModel, rowPosition: Int) {
            // rowPosition indexes tableValue directly; updateView sets the table's dataCount to
            // tableValue.size, which keeps positions in range.
            val itemMap = tableValue[rowPosition]
            if (rowModel.columnViews != null && rowModel.columnViews!!.size > 0) {
                for (columnIndex in rowModel.columnViews!!.indices) {
                    val textView = rowModel.columnViews!![columnIndex] as TextView
                    val key = textView.tag as? String
                    // A cell whose tag is not a non-empty string gets empty text; otherwise it
                    // shows the row's value for that key, and get gives null when the row lacks
                    // the key.
                    if (TextUtils.isEmpty(key)) {
                        textView.text = ""
                    } else {
                        textView.text = itemMap?.get(key)
                    }
                }
            }
        }

    }

    override fun initView(context: Context): FormViewBehavior<*> {
        shelf = FormLayout(context)
        shelf.setBackgroundColor(Color.WHITE);
        // Only the first child node's view is mounted, and it goes in before the title, table or
        // chart that updateView appends later.
        childNodes?.firstOrNull()?.let {
            val childView =
                it.getView(context)
            shelf.appendView(childView, YogaLayoutS.LayoutParams())
        }
        return shelf
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // Draws any value that updateValue stored before the view existed; updateView returns at
        // once when nothing is stored.
        updateView(textValue)
    }


    override fun viewWillDisplay() {
        // Runs once per display: it prepares each child and its subVMs for display, then calls
        // execOnLoad2.
        if (isViewDisplay) return

        childNodes?.forEach {
            it.viewPrepareDisplay()
            for (subVM in it.subVMs) {
                subVM.viewPrepareDisplay()
            }
        }
        execOnLoad2()
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // Both accepted types end up as JSON text, because a map is serialised with Gson; for
        // example, a map with widgettype "grid" becomes the string {"widgettype":"grid"}. Other
        // types are dropped.
        when (value) {
            is String -> {
                updateValue(value, null)
            }
            is Map<*, *> -> {
                updateValue(Gson().toJson(value), null)
            }
            else -> {
                // ignored!
            }
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // The string is stored before the view check, so viewDidLoad can still draw it if the view
        // is not built yet.
        if (value !is String) {
            return
        }
        textValue = value
        val view = behavior?.getView()
        if (view != null) {
            updateView(textValue)
        }
    }

    override fun clone(): Any {
        return super.clone()
    }

    private fun updateView(viewData: String?) {
        if (TextUtils.isEmpty(viewData)) {
            return
        }
        // On the first call the title, if there is one, is appended before the table or chart, so
        // it sits above them.
        appendTitleView()
        val isTable = isTable(viewData)
        if (isTable) {
            // Only @Expose fields of the model classes below are read.
            val gson =
                GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            var isNew = false
            var oldColumnResult: ColumnResult? = null
            var newColumnResult: NewColumnResult? = null
            // Old-format rows map each key to a string. If a cell is an object instead, Gson
            // throws JsonSyntaxException and parsing is retried as NewColumnResult, where each
            // cell's "caption" entry becomes its text; for example, {"c1":{"caption":"A1"}}
            // becomes the row {"c1":"A1"}.
            try {
                oldColumnResult = gson.fromJson(viewData, ColumnResult::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                isNew = true
                newColumnResult = gson.fromJson(viewData, NewColumnResult::class.java)
            }
            tableValue.clear()
            if (isNew) {
                newColumnResult?.datas?.forEach { dataMap ->
                    val currentData = HashMap<String, String?>()
                    dataMap.entries.forEach { newDataMap ->
                        currentData[newDataMap.key] = newDataMap.value["caption"]
                    }
                    tableValue.add(currentData)
                }
            } else {
                // Old-format rows are copied as they are.
                tableValue.addAll(oldColumnResult!!.datas!!)
            }
            // Columns and the table are built only on the first table update; later updates reuse
            // them and refresh only the rows, so column definitions in later values are not
            // applied.
            if (formTable == null) {
                columns = arrayListOf()
                if (isNew) {
                    newColumnResult?.protocols?.columns?.forEach { column ->
                        val columnMap = HashMap<String, Any?>()
                        columnMap["title"] = column.head?.title
                        columnMap["type"] = column.head?.type
                        // The key comes from datapatchs, which must equal the row map keys for
                        // cells to show values.
                        columnMap["key"] = column.datapatchs
                        columns?.add(columnMap)
                    }
                } else {
                    oldColumnResult?.protocols?.columns?.forEach { column ->
                        val columnMap = HashMap<String, Any?>()
                        columnMap["title"] = column.head?.title
                        columnMap["type"] = column.head?.type
                        columnMap["key"] = column.datapatchs
                        columns?.add(columnMap)
                    }
                }
                columnSize = columns?.size ?: 0
                val list = getColumns(columnSize, columns!!)
                formTable = FormTable.Builder(getContext())
                    .setExpectTableWidth(0)
                    .setFreezeColumns(0)
                    .setXwTableColumns(list)
                    .setXwTableViewCallback(xwTableViewCallback)
                    .setHasStatisticsrows(false)
                    .setRefreshable(false)
                    .setFlex(1)
                    .setTableStyle("")
                    .setIndexable(false)
                    .setCheckable(false)
                    .setMergeablecol("0")
                    .create()


                val params = YogaLayoutS.LayoutParams()
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, 1)
                shelf.appendView(formTable!!.view, params)
            }
            // Only the row count goes to the table; cell contents are pulled from tableValue
            // through xwTableViewCallback.
            val tableModelData = TableModelData()
            tableModelData.dataCount = tableValue.size
            val data = FormViewData(tableModelData)
            formTable!!.refresh(data)
        } else {
            if (chartView == null) {
                // The chart's first draw happens in its own viewDidLoad, using the viewData
                // captured when it was created; later values reach it through refresh in the
                // branch below.
                chartView = object : FormReportChartView(context) {
                    override fun viewDidLoad() {
                        chartView!!.refresh(FormViewData(viewData))
                    }
                }

                val params = YogaLayoutS.LayoutParams()
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, 1)
                shelf.appendView(chartView!!, params)
            } else if (chartView != null) {
                chartView!!.refresh(FormViewData(viewData))
            }

        }
    }

    /**
     * Adds the title only when title is non-empty: the view is created and appended once, and its
     * text is reset on every call. The later setTextColor(Color.BLACK) replaces the colour taken
     * from the resource.
     */
    private fun appendTitleView() {
        if (!TextUtils.isEmpty(title)) {
            if (titleView == null) {
                titleView = TextView(context)
                titleView?.setTextColor(context.resources.getColor(R.color.gray_font_1))
                titleView?.setTextSize(14f)
                titleView?.setTextColor(Color.BLACK)
                titleView?.setGravity(Gravity.CENTER)
                val padding: Int = DisplayUtil.dp2px(8f)
                titleView?.setPadding(padding, padding, padding, padding)
                shelf.appendView(titleView!!, YogaLayoutS.LayoutParams())
            }
            titleView?.setText(title)
        }
    }

    /**
     * Builds one header column per entry of columns, up to loopCount, which is columnSize. All
     * columns get flex 1 and a zero configured width and height, and each has a centred TextView
     * showing its title and a code taken from "key".
     */
    private fun getColumns(
        loopCount: Int,
        columns: ArrayList<HashMap<String, Any?>>
    ): MutableList<XWTableColumn> {
        val xwTableColumns: MutableList<XWTableColumn> = mutableListOf()
        for (i in 0 until loopCount) {
            val columnMap = columns[i]
            val xwTableColumn = XWTableColumn()
            xwTableColumn.flex = 1
            xwTableColumn.configHeight = 0
            xwTableColumn.configWidth = 0
            xwTableColumn.title = columnMap["title"] as? String
            xwTableColumn.code = (columnMap["key"] as? String)?:null
            xwTableColumn.index = i
            val textView = TextView(context)
            val lp =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0f
                )
            textView.gravity = Gravity.CENTER
            textView.layoutParams = lp
            textView.text = xwTableColumn.title
            xwTableColumn.headView = textView
            val layoutParams = YogaLayoutS.LayoutParams()
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.height,
                1E21f
            )
            // Header rows are kept at least the table_min_row_height dimension high.
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.minHeight,
                context.resources.getDimension(R.dimen.table_min_row_height).toInt()
            )
            layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, 1)
            xwTableColumn.layoutParams = layoutParams
            xwTableColumns.add(xwTableColumn)
        }
        return xwTableColumns
    }

    /**
     * Reads the top-level widgettype with JsonPath and returns true only for exactly "grid". Empty
     * input, or any exception while reading (such as invalid JSON or a missing field), gives
     * false.
     */
    private fun isTable(viewData: String?): Boolean {
        if (!TextUtils.isEmpty(viewData)) {
            try {
                val widgettype: String? = JsonPath.read(viewData, "$.widgettype")
                return "grid" == widgettype
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Column layout shared by both result formats; only columns is read by updateView.
     */
    inner class ColumnProtocol {
        @Expose
        var columns: Array<Column>? = null

        @Expose
        var header: String? = null

        @Expose
        var footer: String? = null
    }

    /**
     * One column definition: head supplies the title and type, and datapatchs the row key.
     */
    inner class Column {
        @Expose
        var head: ColumnHead? = null

        @Expose
        var datapatchs: String? = null

        @Expose
        var groupfield: String? = null

        @Expose
        var statistics = false

        @Expose
        var total = false

        @Expose
        var columns: String? = null
    }

    inner class ColumnHead {
        @Expose
        var type: String? = null

        @Expose
        var field: String? = null

        @Expose
        var title: String? = null

        @Expose
        var propertycode: String? = null

        @Expose
        var dimobjectcode: String? = null


    }

    /**
     * Old result format, in which each row maps a column key straight to its cell text.
     */
    inner class ColumnResult {
        @Expose
        var datas: List<Map<String, String>>? = null

        @Expose
        var widgettype: String? = null

        @Expose
        var protocols: ColumnProtocol? = null
    }

    /**
     * New result format, in which each cell is a map and only its "caption" entry is used as the
     * text.
     */
    inner class NewColumnResult {
        @Expose
        var datas: List<Map<String, Map<String, String>>>? =
            null

        @Expose
        var widgettype: String? = null

        @Expose
        var protocols: ColumnProtocol? = null
    }
}
