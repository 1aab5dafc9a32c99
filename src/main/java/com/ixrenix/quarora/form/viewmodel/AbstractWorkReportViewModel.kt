/*
 * Turns a work report list screen into engine events and back. initView captures the load event
 * and the detail event and builds a WorkReportView wired to a listener; viewWillDisplay and every
 * listener callback go through execLoadData. That method stores the current filters and fires the
 * load event with paging and filter values. The engine then calls updateValue with the result,
 * which becomes WorkReportModel rows: page 0 replaces the list and later pages are appended.
 * fetchValue reports the stored filters back to the engine, so it reflects the most recent
 * execLoadData call.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.quarora.form.model.AbstractWorkReportBean
import ixrenix.quarora.workreports.model.WorkReportModel
import ixrenix.quarora.workreports.util.DateUtil
import ixrenix.quarora.workreports.view.WorkReportView

/**
 * Subclasses supply the load event, the refresh event and reportType; reportType is passed both to
 * the view and to the detail event.
 */
abstract class AbstractWorkReportViewModel : FormViewModel(), ComplexValueProtocol{

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Uses a hard cast, so a model of any other type throws ClassCastException on first use.
     */
    private val theModel: AbstractWorkReportBean
        get() = model as AbstractWorkReportBean

    // 本次选中的项
    private var selectType = 0
    // 查询的名字
    private var nameSearch = ""
    // 起始时间
    private var beginTimestamp: Long = 0
    // 结束时间
    private var endTimestamp: Long = 0

    /**
     * Set in initView; while it is null, execLoadData only records the filters and sends nothing.
     */
    private var getData: EventTriggerBean? = null

    /**
     * Looked up by the "linkWorkReportDetail" name, so it is null when that event is not defined.
     */
    private var goToReportDetailEvent: EventTriggerBean? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        this.getData = eventNodeModel
        this.goToReportDetailEvent = getEvent("linkWorkReportDetail")
        val behavior = WorkReportView(context, reportType, listener)

        // The view is told the bean's newReport flag so its filter layout can match whether a time
        // range is sent.
        behavior.resetFilterLayout(theModel.newReport)
        behavior.workReportAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener {
            adapter, view, position ->
            val item = adapter.getItem(position) as WorkReportModel?
            goToReportDetail((item?.reportID) ?: "")
        }
        return behavior
    }

    override fun viewWillDisplay() {
        // Loads only while isViewDisplay is false, so showing the view again does not fetch again.
        if (isViewDisplay) return
        // Defaults are no type, no name, page 0 and zero timestamps; zero timestamps are later
        // replaced by the current date range.
        execLoadData(0, "", 0, 0L, 0L)
    }

    abstract val eventNodeModel: EventTriggerBean?

    abstract val refreshEvent: EventTriggerBean?

    abstract val reportType: String

    /**
     * 跳转详情
     */
    private fun goToReportDetail(reportId: String) {
        try {
            // Each entry becomes a MemoryVM, so the detail event receives workreportid and
            // SendOrReceive as named values.
            val source: MutableMap<String, Any?> = HashMap()
            source["workreportid"] = reportId
            source["SendOrReceive"] = reportType
            val memories: MutableList<DataVM> = ArrayList()
            for (key in source.keys) {
                memories.add(MemoryVM(key, source[key]))
            }
            execEvent2(goToReportDetailEvent, memories, null)
        } catch (e: Exception) {
            // Any failure is only printed and no navigation happens.
            e.printStackTrace()
        }
    }


    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        // The update is ignored when there is no paging info, no view yet, or the data is not a
        // map.
        val page = values.pagingModel ?: return
        if (this.behavior == null) return
        if ( !values.dataIsMap()) return
        val data: Map<String, Any?> = values.convertToMap() ?: return
        // The setterMixture must be non-null here; its keyName selects the list of report maps
        // inside the result.
        val value = data[setterMixture!!.keyName]
        val list = handlerModelValue(UpdateValue(value).convertToList())
        // For example, pageIndex 0 replaces the rows, while pageIndex 2 appends them and passes
        // the page size along.
        if (page.pageIndex == 0) {
            (this.behavior as WorkReportView).refresh(list)
        } else {
            (this.behavior as WorkReportView).append(list, page.pageSize)
        }
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        // With no getter the map key is the empty string.
        val keyName: String = getterMixture?.keyName ?: ""
        // The same filter values as execLoadData, but the time range is always included here,
        // whatever newReport holds.
        val params: MutableMap<String, String> = LinkedHashMap()
        //===>加入下来项的请求参数
        params["workreporttype"] =
            if (selectType == 0) "" else selectType.toString()
        //===>是输入的员工姓名
        params["sendusername"] = if (TextUtils.isEmpty(nameSearch)) "" else nameSearch
        //===>查询时间段
        params["begintime"] = (if (beginTimestamp == 0L) DateUtil.getCurrentDate(context) else beginTimestamp).toString()
        params["endtime"] = (if (endTimestamp == 0L) DateUtil.getCurrentEndDate(context) else endTimestamp).toString()
        val value: MutableMap<String, Any> = HashMap()
        value[keyName] = params
        return FetchedValue(value)
    }

    /**
     * 处理数据
     */
    private fun handlerModelValue(modelValue: List<Map<String, Any?>>?): List<WorkReportModel> {
        // Null input gives an empty list. A non-null field that is not a String makes the cast
        // throw.
        val workReportModels: MutableList<WorkReportModel> = ArrayList()
        if (modelValue != null) {
            for (report in modelValue) {
                val workReportModel = WorkReportModel()
                workReportModel.reportID = report["workreportid"] as String?
                workReportModel.reportType = report["workreporttype"] as String?
                //时间段
                workReportModel.reportCreateTime = report["timerange"] as String?
                workReportModel.reportAvator = report["createopphoto"] as String?
                workReportModel.reportName = report["createopname"] as String?
                workReportModel.reportOrgan = report["createoporg"] as String?
                //摘要内容
                workReportModel.reportSummary = report["workreportsummary"] as String?
                workReportModel.reportUpdateTime = report["updatetime"] as String?
                workReportModel.reportRealCreateTime = report["createtime"] as String?
                workReportModels.add(workReportModel)
            }
        }
        return workReportModels
    }

    /**
     * 监听
     */
    private val listener: WorkReportView.WorkReportListener =
        object : WorkReportView.WorkReportListener {

            // Both refresh callbacks restart at page 0, while the load-more callbacks pass the
            // view's page index through.
            override fun refreshReceiveData(
                selectType: Int,
                nameSearch: String,
                beginTimestamp: Long,
                endTimestamp: Long,
            ) {
                execLoadData(selectType, nameSearch, 0, beginTimestamp, endTimestamp)
            }

            override fun refreshSendData(
                selectType: Int,
                nameSearch: String,
                beginTimestamp: Long,
                endTimestamp: Long,
            ) {
                execLoadData(selectType, nameSearch, 0, beginTimestamp, endTimestamp)
            }

            override fun loadMoreReceiveData(
                selectType: Int,
                nameSearch: String,
                pageIndex: Int,
                beginTimestamp: Long,
                endTimestamp: Long,
            ) {
                execLoadData(selectType, nameSearch, pageIndex, beginTimestamp, endTimestamp)
            }

            override fun loadMoreSendData(
                selectType: Int,
                nameSearch: String,
                pageIndex: Int,
                beginTimestamp: Long,
                endTimestamp: Long,
            ) {
                execLoadData(selectType, nameSearch, pageIndex, beginTimestamp, endTimestamp)
            }

        }

    /**
     * 加载数据
     */
    private fun execLoadData(
        selectType: Int,
        nameSearch: String,
        index: Int,
        beginTimestamp: Long,
        endTimestamp: Long,
    ) {
        // The fields are stored before any check, so fetchValue sees these filters even when no
        // event is sent.
        this.selectType = selectType
        this.nameSearch = nameSearch
        this.beginTimestamp = beginTimestamp
        this.endTimestamp = endTimestamp
        if (getData != null) {
            // A load event with an empty handler is treated as nothing to run.
            if (TextUtils.isEmpty(getData!!.handler)) return
            // The bean's pageSize is parsed with 20 passed as the fallback.
            val pageSize: Int = SafeParser.safeToInt(theModel.pageSize, 20)
            val page = PagingModel(index, pageSize)
            val dataVMs: MutableList<DataVM> = ArrayList()
            //添加分页
            dataVMs.add(MemoryVM(page.getName(), page.toHashMap()))
            // A type of 0 is sent as an empty string; 3 is sent as "3".
            val selectTypeParams = if (selectType == 0) "" else selectType.toString()
            dataVMs.add(MemoryVM("workreporttype", selectTypeParams))
            //添加日志人员
            val nameSearchParams: String = if (TextUtils.isEmpty(this.nameSearch)) "" else nameSearch
            dataVMs.add(MemoryVM("sendusername", nameSearchParams))
            //日期降序，不要传时间段
            if (TextUtils.isEmpty(theModel.newReport) || "0" == theModel.newReport) {
                //增加时间段
                val begintimeParams = (if (beginTimestamp == 0L) DateUtil.getCurrentDate(context) else beginTimestamp).toString()
                // Added only when newReport is empty or "0"; a zero begin timestamp is replaced by
                // DateUtil.getCurrentDate.
                dataVMs.add(MemoryVM("begintime", begintimeParams))
                //增加时间段
                val endtimeParams =
                    if (endTimestamp == 0L) DateUtil.getCurrentEndDate(context).toString() else endTimestamp.toString()
                dataVMs.add(MemoryVM("endtime", endtimeParams))
            }
            execEvent2(getData, dataVMs, object : EventCompletionCallback {
                // Runs whatever the result is, so the swipe indicator stops on failure too; the
                // null check covers a view that is not built.
                override fun handler(result: Boolean) {
                    if (this@AbstractWorkReportViewModel.behavior != null) {
                        val view = this@AbstractWorkReportViewModel.behavior as WorkReportView
                        view.swipeReLayout.isRefreshing = false
                    }
                }
            })
        }
    }

}
