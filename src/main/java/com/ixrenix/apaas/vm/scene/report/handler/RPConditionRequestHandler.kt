/*
 * Fetches the options for one report filter control and hands them to that control. A progress
 * dialog opens, then ReportAPIRequest.getReportCondition runs on a background thread with the
 * page's taskRequest and the bean's dataCode. The control is updated and the dialog closed on the
 * main thread. The AsyncActionResult is returned at once, and the caller learns the outcome only
 * when nofityResult is called with true or false.
 */
package com.ixrenix.apaas.vm.scene.report.handler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.RPConditionRequestBean
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * 更新筛选项的选项
 */
class RPConditionRequestHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws ClassCastException for any other bean type; it also smart-casts
        // actionBean for use inside the lambdas below.
        actionBean as RPConditionRequestBean
        val task = formPage.taskRequest
        val result = AsyncActionResult()
        ProgressDialog.Continue.open(activity, "加载中，请稍候")
        Dispatcher.thread {
            try {
                val response = ReportAPIRequest.getReportCondition(task, actionBean.dataCode)
                    .dataAsString()
                Dispatcher.main {
                    ProgressDialog.Continue.close() // 关闭对话框
                    // The first view model matching conditionCtrlCode gets the response only if it
                    // implements ReportFilterItemProtocol; otherwise the response is dropped and
                    // the result is still reported as true.
                    formPage.dataVMSet.readVM {
                        val item = firstViewVM(it, actionBean.conditionCtrlCode)
                        (item as? ReportFilterItemProtocol)?.updateReportFilterItemOption(response)
                    }
                    result.nofityResult(true)
                }

            } catch (e: Exception) {
                e.printStackTraceAndLog()
                // On failure the dialog is closed and the result is completed with false, with no
                // hint shown here.
                Dispatcher.main {
                    ProgressDialog.Continue.close() ; result.nofityResult(false)
                }
            }
        }
        return result
    }
}
