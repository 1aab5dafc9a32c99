/*
 * Collects a URL's query value and body values from data getters and hands them, as one map, to a
 * target control. The target is the first view model that is both a SimpleValueProtocol and a
 * ViewVM whose code equals targetCtrl. Both value sets come from the same helper, which reads the
 * page's view models.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.URLLinkBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

/**
 * 将URL参数（query、body）传给目标控件
 */
class URLLinkHandler : ActionHandler(){

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as URLLinkBean

        // The single query getter is wrapped in an array so it can share the helper; its value is
        // keyed by getter name and read back below.
        val queries = getInputParams(formPage,eventContext, arrayOf(actionBean.getter))
        val bodies = getInputParams(formPage,eventContext, actionBean.bodyParams)

        //查找目标控件并更新值
        val component = formPage.dataVMSet.readVM {
            it.firstOrNull { vm ->
                (vm is SimpleValueProtocol) && (vm is ViewVM) && (vm.code == actionBean.targetCtrl)
            } as SimpleValueProtocol?
        }
        // The target receives a map with the keys "query" and "body"; query is null if the fetched
        // map lacks the getter's name, and nothing happens if no target matches.
        component?.updateValue(hashMapOf("query" to queries[actionBean.getter.name],"body" to bodies),null)

        return ActionResult(ActionResult.Type.YES)
    }

    private fun getInputParams(formPage: FormPage2,eventContext: EventContext,getters:Array<DataGetterBean>): Map<String,Any> {
        val bizData = formPage.dataVMSet.readVM {
            val memValues = getters.map { GetterMixture(eventContext, it) }
            val memFetchValues = ValueFetcher.fetchGettersValue(formPage.uiFlyCodePage, it, memValues)
            memFetchValues.bizData
        }
        // The fetched map must be non-null; its generic types are not checked at runtime.
        return bizData as Map<String, Any>
    }
}
