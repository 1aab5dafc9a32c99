package com.ixrenix.apaas.engine.approval

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.lifecycle.LifecycleOwner

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approval.action.AFHandlerFlowBean
import com.ixrenix.apaas.engine.approval.action.AFHandlerFlowHandler
import com.ixrenix.apaas.engine.approval.action.AFPreAddFlowBean
import com.ixrenix.apaas.engine.approval.action.AFPreAddFlowHandler
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity
import com.ixrenix.apaas.engine.approval.ui.todo.ApprovalTodoListActivity
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog

class ApprovalService : EngineApprovalModule {

    override fun getId(): String {
        return "approvallist"
    }

    @Suppress("UNCHECKED_CAST")
    override fun getEnter(): Class<Activity> {
        return ApprovalTodoListActivity::class.java as Class<Activity>
    }

    override fun naviToDetail(context: Context, param: Map<String, Any?>) {

        if (param["newversion"] == null || param["newversion"] == "0") {
            val processInstanceId = param["af_processinstanceid"] as String?
            val taskId = param["af_taskid"] as String?
            val taskKey = param["af_taskkey"] as String?
            val processDefineId = param["af_processdefineid"] as String?
            val intent: Intent = when {
                taskKey != null && taskKey == "af_initiatetask" -> Intent(context, NewNoApplyActivity::class.java)
                else -> Intent(context, DetailActivity::class.java)
            }
            intent.putExtra("af_processinstanceid", processInstanceId)
            intent.putExtra("af_taskid", taskId)
            intent.putExtra("af_taskkey", taskKey)
            intent.putExtra("af_processdefineid", processDefineId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.applicationContext.startActivity(intent)
        }
    }

    private val originFlowHandler = AFHandlerFlowHandler()
    private val originPreAddHandler = AFPreAddFlowHandler()

    override fun execHandlerFlowAction(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        raw: JsonObject
    ): ActionResult? {
        if (raw.has("newversion") && raw.get("newversion").asString == "1") {
            return null
        } else {
            return this.originFlowHandler.exceHandler(
                activity,
                formPage,
                eventContext,
                AFHandlerFlowBean(raw)
            )
        }
    }

    override fun execPreAddFlowAction(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        raw: JsonObject
    ): ActionResult? {
        if (raw.has("newversion") && raw.get("newversion").asString == "1") {
            return null
        } else {
            return this.originPreAddHandler.exceHandler(
                activity,
                formPage,
                eventContext,
                AFPreAddFlowBean(raw)
            )
        }
    }

    override suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner?): Int {
      return try {
            (lifecycleOwner?.let { ApprovalManager.share(it) } ?: ApprovalManager()).getUnreadCount()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
          0
        }
    }
}
