/*
 * Receives the parameters handed over by the previous page and writes them into the page's view
 * models through the action's setter mapping. It then reads the "__pagestatus" memory value to
 * decide whether the whole page becomes read-only. Each call records the incoming parameters on
 * the tracing span before anything else happens.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReceiveLinkBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 接受页面之间的跳转参数信息。
 */
class ReceiveLinkHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as ReceiveLinkBean

        val transferData = formPage.navigationParams
        // A null or empty parameter map is still recorded, as an empty map, and then skips both
        // the write and the page-status check.
        if (transferData.isNullOrEmpty()) {
            recordProbe(formPage,actionBean,transferData)
            return ActionResult(ActionResult.Type.YES)
        }
        recordProbe(formPage,actionBean,transferData)
        // The write happens before the status read, so the status check sees any value just set
        // from transferData.
        formPage.dataVMSet.writeVM {
            val action = SetterMixture(eventContext, actionBean.param)
            ValueUpdater.updateSetterValue(formPage.formID, it, action, transferData)
        }
        //处理页面截止逻辑
        val pageStatus = formPage.dataVMSet.readVM {
            it.firstOrNull { vm -> vm is MemoryVM && vm.name == "__pagestatus" }
        } as? MemoryVM
        // Only "3" has an effect; "2", "1", other strings and a missing status VM leave the page
        // unchanged.
        when (pageStatus?.fetchValue() as? String) {
            "3" -> setReadOnly(formPage, true)
            "2" -> {
            }
            "1" -> {
            }
        }

        return ActionResult(ActionResult.Type.YES)
    }

    private fun setReadOnly(formPage: FormPage2, isReadOnly: Boolean) {
        formPage.uiSet.rootViewModel?.apply {
            // The root view model takes its read-only flag as the string "1" or "0".
            this.setReadonly(if (isReadOnly) "1" else "0")
        }
    }
    private fun recordProbe(formPage: FormPage2, actionBean: ActionBean, transferData: Map<String, Any?>?) {
        try{
            // A null spanProbe makes this a no-op, and any exception is printed and swallowed, so
            // recording never stops the action.
            this.spanProbe?.setAttribute(mutableMapOf("params" to (transferData?: mapOf())))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
