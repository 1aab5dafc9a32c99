/*
 * Starts a new approval flow from a form action by gathering configured linkage values from the
 * form's data and opening NewApplyActivity with them. exceHandler casts the action config, asks
 * getLinkParam for a key-to-value map, then passes the process definition key and that map to the
 * new screen. getLinkParam evaluates the configured param through ValueFetcher inside the data
 * view-model's read scope.
 */
package com.ixrenix.apaas.engine.approval.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class AFPreAddFlowHandler: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        //获取action配置
        val afPreAddFlowActionBean = actionBean as AFPreAddFlowBean

        //1、处理联动参数取值
        val linkParam = getLinkParam(
            formPage,
            eventContext,
            afPreAddFlowActionBean
        )
        //打开新添加页面
        val intent = Intent(activity, NewApplyActivity::class.java)
        intent.putExtra("process_define_key", afPreAddFlowActionBean.af_processdefinekey)
        val bundle = Bundle()
        // The map is copied into a HashMap so it can be stored as a Serializable extra.
        bundle.putSerializable("process_define_param", HashMap(linkParam))
        intent.putExtras(bundle)
        activity.startActivity(intent)
        // Success is returned as soon as the activity is launched; nothing here waits for the new
        // screen's outcome.
        return ActionResult(ActionResult.Type.YES)
    }

    private fun getLinkParam(
        formPage: FormPage2,
        eventContext: EventContext,
        afPreAddFlowActionBean: AFPreAddFlowBean
    ): Map<String, Any?> {

        // A null param skips the lookup entirely, and a null bizData also falls through, so both
        // cases give the caller an empty map rather than null.
        val value = afPreAddFlowActionBean.param?.let { param ->
            formPage.dataVMSet.readVM {
                ValueFetcher.fetchGetterValue(formPage.uiFlyCodePage, it, GetterMixture(eventContext, param)).bizData
            }
        } as Map<String, Any?>?
        return value ?: emptyMap()
    }
}
