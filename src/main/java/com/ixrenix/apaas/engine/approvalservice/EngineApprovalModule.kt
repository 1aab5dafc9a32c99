package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * An approval module registered with AppApprovalService: its entry screen, how it opens a task,
 * how it runs the flow actions of form pages (null: not its version) and its count of open tasks.
 */
interface EngineApprovalModule {
    fun getId(): String

    fun getEnter(): Class<Activity>

    fun naviToDetail(context: Context, param: Map<String, Any?>)

    fun execHandlerFlowAction(activity: Activity, formPage: FormPage2, eventContext: EventContext, raw: JsonObject): ActionResult?

    fun execPreAddFlowAction(activity: Activity, formPage: FormPage2, eventContext: EventContext, raw: JsonObject): ActionResult?

    suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner?): Int
}
