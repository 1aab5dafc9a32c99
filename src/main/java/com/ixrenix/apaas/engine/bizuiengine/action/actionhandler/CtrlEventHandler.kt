/*
 * Forwards an action to another control on the same page. It looks up the first view VM registered
 * under the action's ctrlCode and, if that VM is a FormViewModel, runs the named trigger event on
 * it. The result is always YES, even when nothing is executed.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CtrlEventBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class CtrlEventHandler: ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val action = (actionBean as CtrlEventBean)

        (formPage.dataVMSet.unsafeStore.firstViewVM(action.ctrlCode) as? FormViewModel)?.let {
            // An empty trigger name skips the event.
            if (action.trigger.isNotEmpty()) it.execEvent(action.trigger)
        }

        return ActionResult(ActionResult.Type.YES)
    }



}
