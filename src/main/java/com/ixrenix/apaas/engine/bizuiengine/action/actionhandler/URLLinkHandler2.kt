/*
 * Opens a web page for a URL link action, with query parameters built from the form's current
 * data. The action bean's getter lists for query and body are resolved against the page's data
 * view models. The query values are URL-encoded and appended to the bean's URL. The result is
 * passed to WebBrowserActivity with an empty title, and the handler returns YES once that activity
 * has been started.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.URLLinkBean2
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.webbrowser.InitKey
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity

class URLLinkHandler2 : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val urlBean = actionBean as URLLinkBean2
        val queryParam = getInputParams(formPage, eventContext, urlBean.queryParams)
        // Body parameters are evaluated but not sent with the link
        getInputParams(formPage, eventContext, urlBean.bodyParams)
        var url = urlBean.value
        if (queryParam.isNotEmpty()) {
            // Each entry becomes "key=value&", then the trailing "&" is removed. For example,
            // {a=1, b=2} gives "a=1&b=2", and the URL becomes "url?a=1&b=2" (joined with "&" when
            // the URL already has a query). Keys and values are URL-encoded.
            val query = queryParam.entries.fold(StringBuilder()) { partialAcc, link ->
                partialAcc.append("""${Uri.encode(link.key)}=${Uri.encode("${link.value}")}&""")
            }.run { this.deleteCharAt(this.length - 1) }.toString()
            url = if (url?.contains('?') == true) """${url}&${query}""" else """${url}?${query}"""
        }
        val targetActivity = activity
        val intent = Intent(targetActivity, WebBrowserActivity::class.java)
        intent.putExtra(InitKey.title, "")
        // The finished URL travels under the InitKey.index extra, next to the empty InitKey.title.
        intent.putExtra(InitKey.index, url)
        targetActivity.startActivity(intent)
        // Nothing here waits for the browser, so the result is YES whatever the page does later.
        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Each DataGetterBean is wrapped in a GetterMixture tied to the event context. ValueFetcher
     * then evaluates them all against the page's uiFlyCodePage and the view models, inside a
     * readVM call. Its bizData is returned as the parameter map, or an empty map when readVM
     * yields null.
     */
    private fun getInputParams(
        page: FormPage2, eventContext: EventContext, getterBeans: Array<DataGetterBean>
    ) = page.dataVMSet.readVM { vms ->
        val uiFlowCodePage = page.uiFlyCodePage
        val getterMixtureList = getterBeans.map { GetterMixture(eventContext, it) }
        val newMap = ValueFetcher.fetchGettersValue(uiFlowCodePage, vms, getterMixtureList)
        newMap.bizData as Map<String, Any>
    } ?: emptyMap()

}
