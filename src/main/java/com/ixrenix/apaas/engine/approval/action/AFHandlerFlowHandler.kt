package com.ixrenix.apaas.engine.approval.action

import android.app.Activity
import android.content.Intent

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class AFHandlerFlowHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val bean = actionBean as AFHandlerFlowBean
        var af_processinstanceid = ""
        var af_taskid = ""
        var af_taskkey = ""
        var af_processdefineid = ""
        formPage.dataVMSet.readVM {
            val values = ValueFetcher.fetchPropertiesValue(formPage.uiFlyCodePage,
                it,
                bean.processInfo.map { item -> return@map GetterPropertyMixture(item) })
                .bizData
            bean.processInfo.forEach {
                val name = if (it.name.isNullOrEmpty()) {
                    ""
                } else {
                    it.name
                }
                when (name) {
                    "af_processinstanceid" -> {
                        af_processinstanceid = values[name] as? String ?: ""
                    }

                    "af_taskid" -> {
                        af_taskid = values[name] as? String ?: ""
                    }

                    "af_taskkey" -> {
                        af_taskkey = values[name] as? String ?: ""
                    }

                    "af_processdefineid" -> {
                        af_processdefineid = values[name] as? String ?: ""
                    }

                    else -> {}
                }
            }
        }

        val actionResult = AsyncActionResult()

        ProgressDialog.Continue.open(activity, "正在加载数据，请稍候...")
        ApprovalManager().getFlowStepDetail(
            af_processinstanceid,
            af_taskid,
            af_taskkey,
            af_processdefineid,
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    ProgressDialog.Continue.close()
                    val taskKey: String = result.taskKey
                    val processInstanceId: String = result.processInstanceId
                    val taskId: String = result.taskId
                    val processDefineId: String = result.processDefineId
                    val activityintent = Intent(activity, DetailActivity::class.java)
                    activityintent.putExtra("af_processinstanceid", processInstanceId)
                    activityintent.putExtra("af_taskid", taskId)
                    activityintent.putExtra("af_taskkey", taskKey)
                    activityintent.putExtra("af_statusname", "")
                    activityintent.putExtra("flow_type", "1")
                    activityintent.putExtra("af_processdefineid", processDefineId)
                    activity.startActivity(activityintent)

                    actionResult.nofityResult(true)
                }

                override fun failHandler(e: Exception) {
                    ProgressDialog.Continue.close()
                    actionResult.nofityResult(false)
                }
            })

        return actionResult
    }

}
