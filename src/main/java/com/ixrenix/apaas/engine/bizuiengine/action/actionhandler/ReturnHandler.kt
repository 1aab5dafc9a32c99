package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.category.finish
import com.ixrenix.apaas.engine.bizuiengine.category.finishCount
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageCode
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * `return`: goes back to the page with the bean's page code (closing the pages above it), else
 * closes the bean's count of pages, else closes this page.
 */
class ReturnHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val returnBean = actionBean as ReturnBean
        val count = returnBean.pageCount.toIntOrNull() ?: 0
        when {
            returnBean.pageCode.isNotEmpty() -> formPage.finishToPageCode(returnBean.pageCode)
            count > 0 -> formPage.finishCount(count)
            else -> formPage.finish()
        }
        return ActionResult(ActionResult.Type.YES)
    }
}
