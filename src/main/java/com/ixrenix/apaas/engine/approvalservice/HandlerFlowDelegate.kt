/*
 * Routes a handler-flow action to the registered approval modules, returning the first non-null
 * result, or an error result when no module answers.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 审批引擎的 ActionHandler 代理，依次交给已注册的审批模块处理
 */
class HandlerFlowDelegate : ActionHandler(){
    override fun 
        exceHandler(
            activity: Activity,
            formPage: FormPage2,
            eventContext: EventContext,
            actionBean: ActionBean
        ): ActionResult {
            // The action bean must be an AppHandlerFlowBean; any other type throws
            // ClassCastException here.
            val appHandlerFlowBean = actionBean as AppHandlerFlowBean
            val list = ApprovalRegisterMap.getRegisterModules()
            for(module in list) {
                // Modules get the bean's rawValue, not its parsed fields.
                val result = module.execHandlerFlowAction(activity,formPage,eventContext,appHandlerFlowBean.rawValue)
                if (result != null) {
                    return result
                }
            }
            // Reached when no module is registered or every one returned null.
            return ActionResult(ActionResult.Type.ERROR)
    }
}
