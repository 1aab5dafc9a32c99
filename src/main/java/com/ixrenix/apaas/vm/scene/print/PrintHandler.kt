/*
 * Handles a print action by staging the page, print mode, control code and printer settings in the
 * shared PrintStorage, then starting the print dialog activity for a result. Storage is cleared
 * before anything is set, so values from an earlier print are not carried into this one. Any
 * exception raised while staging is printed, shown to the user through showFailHint and turned
 * into an ERROR result.
 */
package com.ixrenix.apaas.vm.scene.print

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class PrintHandler : ActionHandler() {

    /**
     * Request code sent with the dialog launch, so that its result can be told apart from other
     * activity results.
     */
    private val PRINT_PREVIEW = 1010

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // An action of any other type is reported as YES without doing anything.
        if (actionBean !is PrintBean) {
            return ActionResult(ActionResult.Type.YES)
        }
        try {
            handlePreview(activity, formPage, actionBean)
        } catch (e: Exception) {
            e.printStackTrace()
            showFailHint(activity, formPage, actionBean, e)
            return ActionResult(ActionResult.Type.ERROR)
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * 打印前预览
     */
    private fun handlePreview(context: Context, formPage: FormPage2, actionBean: PrintBean) {
        jumpPreviewActivity(context, formPage, actionBean)
    }

    /**
     * 跳转打印预览页，开始打印
     */
    private fun jumpPreviewActivity(
        context: Context,
        formPage: FormPage2,
        actionBean: PrintBean
    ) {
        PrintStorage.clear()

        // 非原单据 则需重新加载renderModel
        val isOriginForm = actionBean.pageCode.isEmpty()
                || formPage.formID == actionBean.pageCode
        PrintStorage.setPage(
            if (isOriginForm) formPage else FormPageManager2.loadPage(actionBean.pageCode)
        )
        PrintStorage.setPrintMode(actionBean.printMode)
        PrintStorage.setCtrlCode(actionBean.ctrlCode)
        PrintStorage.setPrinterInfo(actionBean.printerInfo)

        // 原单据 则不需要重新render
        PrintStorage.setNeedRender(!isOriginForm)

        val intent = Intent(context, PrintDialogActivity::class.java)
        // A context that is not an Activity starts nothing, yet storage stays filled and the
        // handler still returns YES.
        if (context is Activity) {
            context.startActivityForResult(intent, PRINT_PREVIEW)
        }
    }
}
