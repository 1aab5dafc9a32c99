/*
 * Handles an action by asking every pop-view sub-view-model of the current form page to close its
 * dialog, then reports success.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class CloseSubviewHandler: ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {

        // A null or empty list closes nothing, and sub-view-models of other types are skipped by
        // the safe cast.
        formPage.uiSet.subViewModels?.also { subViewModels ->
            if (subViewModels.isEmpty()) return@also

            for (subViewModel in subViewModels) {
                (subViewModel as? FormPopViewViewModel)?.also {
                    it.execClosePopView()
                }
            }
        }

        // The result is YES whether or not anything was closed.
        return ActionResult(ActionResult.Type.YES)
    }
}
