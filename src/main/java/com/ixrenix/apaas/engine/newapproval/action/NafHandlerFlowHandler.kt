/*
 * Handles an approval-flow action by reading four workflow identifiers (process instance, process
 * definition, task id and task key) from the page's bound data. It uses them to request the step
 * detail from ApprovalManager while a progress dialog is shown. On success it opens
 * ProcessingActivity when the status name is "草稿", and DetailActivity otherwise. It passes the
 * identifiers returned by the server, plus the applicant code from the stored login. The action
 * result is returned at once and completed later through the callback with true or false.
 */
package com.ixrenix.apaas.engine.newapproval.action

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import org.json.JSONObject

class NafHandlerFlowHandler : ActionHandler() {
    override fun exceHandler(
            activity: Activity,
            formPage: FormPage2,
            eventContext: EventContext,
            actionBean: ActionBean
    ): ActionResult {
        actionBean as NafHandlerFlowBean
        // Each identifier defaults to "" and stays empty when processInfo has no property of that
        // name or its value is not a String.
        var processDefineId: String = ""
        var processInstanceId: String = ""
        var taskId: String = ""
        var taskKey: String = ""

        //从当前context中取出相关信息的值
        formPage.dataVMSet.readVM {
            // Values for every processInfo property are fetched inside readVM, and the resulting
            // bizData map is keyed by property name.
            val handler = ValueFetcher.fetchPropertiesValue(formPage.uiFlyCodePage, it, actionBean.processInfo.map {
                GetterPropertyMixture(it)
            })
            val bizData = handler.bizData
            for (propertyBean in actionBean.processInfo) {
                when (propertyBean.name) {
                    "af_processinstanceid" -> {
                        val processInstanceIdTemp = bizData[propertyBean.name]
                        // A non-String value, such as a number, is replaced by "" rather than
                        // converted.
                        processInstanceId = if (processInstanceIdTemp is String) processInstanceIdTemp else ""
                    }
                    "af_processdefineid" -> {
                        val processDefineIdTemp = bizData[propertyBean.name]
                        processDefineId = if (processDefineIdTemp is String) processDefineIdTemp else ""
                    }
                    "af_taskid" -> {
                        val taskIdTemp = bizData[propertyBean.name]
                        taskId = if (taskIdTemp is String) taskIdTemp else ""
                    }
                    "af_taskkey" -> {
                        val taskKeyTemp = bizData[propertyBean.name]
                        taskKey = if (taskKeyTemp is String) taskKeyTemp else ""
                    }
                    else -> {

                    }
                }
            }
        }


        // Returned to the caller before the request finishes, and the caller learns the outcome
        // only through nofityResult.
        val actionResult = AsyncActionResult()
        ProgressDialog.Continue.open(activity, "正在加载数据，请稍候...")
        val approvalManager = ApprovalManager()
        // Arguments go in the order instance id, task id, task key, then definition id.
        approvalManager.getFlowStepDetail(processInstanceId, taskId, taskKey, processDefineId, object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                ProgressDialog.Continue.close()
                // The extras below use the identifiers from the server response, not the ones read
                // from the page.
                val resultTaskKey: String = result.taskKey
                val resultProcessInstanceId: String = result.processInstanceId
                val resultTaskId: String = result.taskId
                val resultProcessDefineId: String = result.processDefineId
                val statusName = result.statusName
                val intent: Intent
                if (statusName != null && statusName == "草稿") {
                    intent = Intent(activity, ProcessingActivity::class.java)
                } else {
                    intent = Intent(activity, DetailActivity::class.java)
                }
                // Falls back to "" when no applicant code can be read from the last login.
                intent.putExtra("af_applyusercode", getMbcode())
                intent.putExtra("af_processinstanceid", resultProcessInstanceId)
                intent.putExtra("af_taskid", resultTaskId)
                intent.putExtra("af_taskkey", resultTaskKey)
                intent.putExtra("af_statusname", statusName)
                intent.putExtra("af_processinstancename", result.processInstanceName)
                // For example, a result with hasHandle true is sent with flow_type "1", and with
                // hasHandle false it gets "0".
                if (result.hasHandle) {
                    intent.putExtra("flow_type", "1")
                } else {
                    intent.putExtra("flow_type", "0")
                }
                intent.putExtra("af_processdefineid", resultProcessDefineId)
                // The activity is started before the result is reported as successful.
                activity.startActivity(intent)

                actionResult.nofityResult(true)

            }

            // The dialog is closed on failure as well, so it does not stay open when the request
            // fails.
            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                actionResult.nofityResult(false)
            }
        })

        return actionResult
    }

    /**
     * Parses the last login's stored account JSON and returns its mbCode. Any exception while
     * reading or parsing returns "", and a null account or null mbCode also yields "".
     */
    internal fun getMbcode(): String {
        var mbcode = ""
        var accountInfo: AccountInfo?
        try {
            accountInfo = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        if (accountInfo != null) {
            val mbCode = accountInfo.mbCode
            if (mbCode != null) {
                mbcode = mbCode
            }
        }
        return mbcode
    }
}
