/*
 * Starts a new approval by opening NewApplyActivity with the bean's process-definition key and a
 * map of linked parameters read from the page. The action returns a YES result synchronously,
 * without waiting for the opened screen.
 */
package com.ixrenix.apaas.engine.newapproval.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity

class NafPreAddFlowHandler : ActionHandler() {
    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        actionBean as NafPreAddFlowBean

        //获取关联参数
        val linkParamMap = getLinkParam(formPage, eventContext, actionBean)



        val intent = Intent(activity, NewApplyActivity::class.java)
        intent.putExtra("process_define_key", actionBean.af_processdefinekey)
        val bundle = Bundle()
        // The map is copied into a HashMap because Bundle.putSerializable needs a Serializable
        // value, which the Map interface does not promise.
        bundle.putSerializable("process_define_param", HashMap(linkParamMap))
        intent.putExtras(bundle)
        activity.startActivity(intent)

        return ActionResult(ActionResult.Type.YES)
    }

    //获取关联参数
    private fun getLinkParam(formPage: FormPage2, eventContext: EventContext, actionBean: NafPreAddFlowBean): Map<String, Any> {
        // With no param configured, this is null, and the method returns an empty map.
        val bundle = actionBean.param?.let { param ->
            formPage.dataVMSet.readVM {
               // The getter is evaluated against the page's data inside readVM, with the event
               // context available to it.
               val supplier = ValueFetcher.fetchGetterValue(formPage.uiFlyCodePage, it, GetterMixture(eventContext, param))
               return@readVM supplier.bizData
            }
        }

        // The value's type is not checked here, so any mismatch shows up only where the entries
        // are used.
        @Suppress("UNCHECKED_CAST")
        return (bundle ?: emptyMap<String, Any>()) as Map<String, Any>
    }


}
