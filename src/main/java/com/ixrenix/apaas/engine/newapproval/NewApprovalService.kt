/*
 * Implements EngineApprovalModule for the new approval flow: it gives the approval center activity
 * as the entry, reports a fixed id, opens the detail screen from a parameter map, and forwards
 * handler-flow and pre-add-flow actions to two handlers it holds. Each action call parses the raw
 * JSON into a bean and hands it off only when its version is "1", returning null otherwise. The
 * unread count is loaded on the IO dispatcher from ApprovalManager.
 */
package com.ixrenix.apaas.engine.newapproval

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.action.NafHandlerFlowBean
import com.ixrenix.apaas.engine.newapproval.action.NafHandlerFlowHandler
import com.ixrenix.apaas.engine.newapproval.action.NafPreAddFlowBean
import com.ixrenix.apaas.engine.newapproval.action.NafPreAddFlowHandler
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewApprovalService : EngineApprovalModule {

    /**
     * Both handlers are created once per service and reused for every action call.
     */
    private val nuFlowHandler = NafHandlerFlowHandler()
    private val nuPreAddHandler = NafPreAddFlowHandler()

    override fun getEnter(): Class<Activity> {
        // The unchecked cast makes the activity class fit the interface's Class<Activity> return
        // type.
        return ApprovalCenterActivity::class.java as Class<Activity>
    }

    override fun getId(): String {
        return "newapprovallist"
    }

    override fun naviToDetail(context: Context, param: Map<String, Any?>) {
        // The detail screen opens only when "newversion" equals "1"; any other map is ignored.
        if (param["newversion"] != null && param["newversion"] == "1") {
            // Each id is cast to a nullable String, so a value of another type throws
            // ClassCastException.
            val afInstanceId = param["af_processinstanceid"] as String?
            val afTaskId = param["af_taskid"] as String?
            val afTaskKey = param["af_taskkey"] as String?
            val afProcessDefineId = param["af_processdefineid"] as String?
            val i = Intent(context, DetailActivity::class.java)
            i.putExtra("flow_type", "0")
            i.putExtra("af_processinstanceid", afInstanceId)
            i.putExtra("af_taskid", afTaskId)
            i.putExtra("af_taskkey", afTaskKey)
            i.putExtra("af_processdefineid", afProcessDefineId)
            // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
            // context rather than an Activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.applicationContext.startActivity(i)
        }
    }


    override fun execHandlerFlowAction(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        raw: JsonObject
    ): ActionResult? {
        val actionBean = NafHandlerFlowBean(raw)
        // Beans with any version other than "1" are not handled here and yield null.
        if (actionBean.version == "1") {
            return nuFlowHandler.exceHandler(activity, formPage, eventContext, actionBean)
        }
        return null
    }

    override fun execPreAddFlowAction(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        raw: JsonObject
    ): ActionResult? {
        val actionBean = NafPreAddFlowBean(raw)
        if (actionBean.version == "1") {
            return nuPreAddHandler.exceHandler(activity, formPage, eventContext, actionBean)
        }
        return null
    }

    override suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner?): Int = withContext(Dispatchers.IO) {
        (lifecycleOwner?.let { ApprovalManager.share(it) } ?: ApprovalManager()).getProcessCount().let {
            (it.todocount ?: 0) + (it.reviewcount ?: 0)
        }
    }
}
