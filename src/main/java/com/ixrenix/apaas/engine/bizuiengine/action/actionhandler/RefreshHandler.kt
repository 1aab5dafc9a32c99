package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * `refresh`: runs the page's onload event again. It is queued behind the running event, so this
 * action does not wait for it.
 */
class RefreshHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        formPage.runPageOnLoadEvents(EventCompletionCallback { })
        return ActionResult(ActionResult.Type.YES)
    }
}
