/*
 * Navigates to another page when a link action fires. The target page code may be a literal or a
 * logic expression evaluated against the page's fly-code page. Codes starting with "native:" open
 * a native activity, and all other codes open a form page. Both paths build parameters from the
 * form's data VMs and the link's getter config, then record the link on the span probe. The action
 * reports YES once navigation has been started, without waiting for the target page.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import android.app.Activity
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.LinkBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.persistence.UIForm

class LinkHandler : ActionHandler() {

    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        actionBean as LinkBean

        val source = actionBean.pageCode

        // A null or empty page code ends the action as a success without navigating anywhere.
        if (source.isNullOrEmpty()) {
            return ActionResult(ActionResult.Type.YES)
        }

        // An expression is evaluated first, so the "native:" check below applies to the resolved
        // code and not to the raw source.
        val pageCode =

            if (LogicExpressionParser.isLogicExpression(source))
                LogicExpressionParser.parser2(formPage.uiFlyCodePage, source)
            else
                source

        if ( pageCode.startsWith("native:")) {
            // The full code, including the "native:" prefix, is handed to NativeActivityEntry
            // unchanged.
            loadNativeController(activity, formPage, eventContext, actionBean, pageCode)
        } else {
            loadNormalPage(activity, formPage, eventContext, actionBean, pageCode)
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * 根据LinkBean，从formPage中提取数据
     *
     */
    private fun getLinkParam(formPage: FormPage2, eventcontext: EventContext, linkBean: LinkBean): Map<String, Any?> {
        // If readVM yields null, an empty FetchedValue is used, so the link parameters become an
        // empty map and are never null.
        val fetchedValue = formPage.dataVMSet.readVM {
            ValueFetcher.fetchGetterValue(formPage.uiFlyCodePage,
                it,
                GetterMixture(
                    eventcontext,
                    linkBean.param
                )) // 获取GetterBean值
        } ?: FetchedValue()
        // The link title is added under the key "title" only when it has non-whitespace text.
        if (!linkBean.title.isNullOrBlank()) {
            fetchedValue.appendBizData(mapOf(Pair("title", linkBean.title)))
        }
        return fetchedValue.bizData
    }

    /**
     * 加载本地的Activity控制器
     *
     */
    private fun loadNativeController(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: LinkBean,
                                     pageCode: String) {
        val linkParam = getLinkParam(formPage, eventContext, actionBean)
        val bundle = Bundle()
        // Only String values go into the Bundle. For example, {"id":"7","count":3} puts only "id"
        // in the bundle, and the other values reach the native entry only through linkParam.
        linkParam.forEach { (k, v) ->
            if (v is String) {
                bundle.putString(k, v)
            }
        }
        recordLink(formPage, actionBean, linkParam, pageCode)
        NativeActivityEntry.start(activity, pageCode, bundle, linkParam)
    }

    /**
     * 加载普通的页面
     *
     */
    private fun loadNormalPage(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: LinkBean,
                               pageCode: String) {
        val linkParam = getLinkParam(formPage, eventContext, actionBean).toMutableMap()

        // Span
        run {
            // With no probe, or no next span, an empty map is stored, so "__traceParam" is always
            // present for the target form page.
            val param = spanProbe?.nextSpan()
            linkParam["__traceParam"] = param?.toMap() ?: emptyMap<String, String>()
        }
        recordLink(formPage, actionBean, linkParam, pageCode)
        FormPageActivityEntry.start(activity, pageCode, linkParam)
    }

    /**
     * 日志埋点
     *
     * @param params 参数
     * @param toPageCode 跳转到的页面code
     */
    private fun recordLink(formPage: FormPage2, actionBean: LinkBean, params: Map<String, Any?>, toPageCode: String) {
        try {
            val spanProbe = this.spanProbe
            if (spanProbe != null) {
                // The target page's title is looked up by code; when no index entry exists, the
                // name falls back to an empty string.
                val pageIndex = UIForm.getPageIndex(toPageCode)
                val toPageName = pageIndex?.title ?: ""
                val map = mutableMapOf<String, Any>("params" to params,
                    "toPageCode" to toPageCode,
                    "toPageName" to toPageName)
                // The same map is written both as span attributes and as a "link" event.
                spanProbe.setAttribute(map)
                spanProbe.addEvent("link", map)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
