/*
 * Offers a pre-add-flow action to each registered approval module in turn, stopping at the first
 * non-null result.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 审批引擎预添加流程的 ActionHandler 代理，依次交给已注册的审批模块处理
 */
class PreAddFlowDelegate : ActionHandler(){
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val list = ApprovalRegisterMap.getRegisterModules()
        for(module in list) {
            // Unlike the handler-flow delegate, the bean is not cast, so any ActionBean is passed
            // on through its rawValue.
            val result = module.execPreAddFlowAction(activity,formPage,eventContext,actionBean.rawValue)
            if(result != null) {
                return result
            }
        }
        // An empty registry or all-null answers give an error result.
        return ActionResult(ActionResult.Type.ERROR)
    }
}
