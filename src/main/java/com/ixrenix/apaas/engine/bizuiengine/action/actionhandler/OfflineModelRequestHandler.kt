/*
 * Refreshes offline data for the models named in the action. A blocking progress dialog is shown
 * and the update runs on a background thread. The handler returns an AsyncActionResult
 * immediately. On the main thread it then closes the dialog and notifies true on success or false
 * on any Exception.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.OfflineModelRequestBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 *
 *  Action: OfflineModelRequestAction
 *
 */
class OfflineModelRequestHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean): ActionResult {

        actionBean as OfflineModelRequestBean

        val asyncActionResult = AsyncActionResult()

        // 通知进度条
        val name = actionBean.modelNames
        // The dialog opens before the worker starts, and each outcome closes it on the main
        // thread.
        ProgressDialog.Continue.open(activity, "刷新中，请稍候")

        // 处理
        Dispatcher.thread {
            try {
                // The blocking update runs off the main thread, so the UI stays responsive.
                OfflineData.updateOfflineDataByNames(name)
                Dispatcher.main {
                    ProgressDialog.Continue.close()
                    asyncActionResult.nofityResult(true)
                }
            } catch (e: Exception) {
                // Any Exception is logged, and the dialog is still closed so it does not stay on
                // screen.
                e.printStackTraceAndLog()
                Dispatcher.main {
                    ProgressDialog.Continue.close()
                    asyncActionResult.nofityResult(false)
                }
            }
        }
        // This is returned before the refresh finishes, so the caller learns the outcome only
        // through nofityResult.
        return asyncActionResult
    }
}
