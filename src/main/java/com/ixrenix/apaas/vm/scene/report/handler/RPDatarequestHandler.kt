/*
 * Runs a report data query with a filter control's current values as parameters and writes the
 * returned data into a report control. The filter values are read and serialized with Gson into a
 * JsonArray on the calling thread, before the dialog opens. ReportAPIRequest.getReportData then
 * runs on a background thread. The report control is updated on the main thread, and the
 * AsyncActionResult, returned at once, is completed with true or false.
 */
package com.ixrenix.apaas.vm.scene.report.handler

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.RPDatarequestBean
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * 查询数据
 */
class RPDatarequestHandler:ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as RPDatarequestBean
        // 读取当前筛选框的条件作为参数
        val jsonArray = formPage.dataVMSet.readVM {
            val filter = firstViewVM(it,actionBean.filterCode)
            (filter as? FormFilterViewModel)?.allConditionValues()
        }?.let {Gson().toJsonTree(it) as JsonArray}?:JsonArray()
        val task = formPage.taskRequest
        val result = AsyncActionResult()
        ProgressDialog.Continue.open(activity,"加载中，请稍候")
        Dispatcher.thread {
            try {
                val response = ReportAPIRequest.getReportData(
                    task,
                    actionBean.dataCode,jsonArray
                ).dataAsString()
                Dispatcher.main {
                    ProgressDialog.Continue.close() // 关闭对话框
                    // 报表控件应更新数据
                    formPage.dataVMSet.writeVM {
                        ( it.find { it is SimpleValueProtocol && it is ViewVM && it.code==actionBean.reportCtrlCode} as? SimpleValueProtocol )?.updateValue(response, null)
                    }
                    result.nofityResult(true)
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                Dispatcher.main {
                    // The dialog is closed before showFailHint receives the exception, and only
                    // then is the result completed with false.
                    ProgressDialog.Continue.close() ; showFailHint(activity, formPage,actionBean, e); result.nofityResult(false) }
            }
        }
        return result
    }
}
