/*
 * Runs a configured fly-code script and turns its callback into an action result. Values of the
 * MemoryVM entries in the event context are collected into a name-to-value map and recorded on the
 * span probe. That map is passed to UIFlyCodeBizOperation together with a trace context. A local
 * tag tracks whether the callback fired before execUIFlyCode returned. If it did, a plain ERROR or
 * YES result is returned. Otherwise an AsyncActionResult is returned at once and the callback
 * notifies it later.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.FlyCodeBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperationProxy
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.utils.CompletionCallback

class FlyCodeHandler : ActionHandler() {

    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        actionBean as FlyCodeBean

        //获取方法所需的变量
        val params: MutableMap<String, Any> = hashMapOf()
        // Only MemoryVM entries become parameters and other entries are skipped; a null params2
        // leaves the map empty.
        eventContext.params2?.forEach {
            val memoryVM = it as? MemoryVM
            if (memoryVM != null) {
                var value = memoryVM.fetchValue()
                // A null value is stored as an empty string because the map holds non-null values,
                // so a MemoryVM named "qty" with no value yields params["qty"] = "".
                if (value == null) {
                    value = ""
                }
                params[memoryVM.name] = value
            }
        }

        //日志上报
        recordProbe(formPage, actionBean, params)

        //执行方法
        // tag: 0 未返回，1 已同步完成，2 已返回异步结果
        var tag = 0
        // This placeholder is replaced on every path before return: either by a callback that sets
        // tag to 1, or by the AsyncActionResult assigned below.
        var actionResult: ActionResult = ActionResult(ActionResult.Type.ERROR)
        val flyCode = actionBean.script
        val apiName = actionBean.code
        val spanProbe = this.spanProbe
        // Trace context exists only when this handler has a span probe, and it carries the page
        // code and title as extra attributes.
        val traceParam = if (spanProbe != null) {
            TraceParam(spanProbe.traceId, spanProbe.spanId, mutableMapOf("pagecode" to formPage.pageBean.code, "pagename" to formPage.pageBean.title))
        } else {
            null
        }
        val flyCodeContext = EngineUIFlyCodeOperationProxy(formPage.uiFlyCodePage, traceParam)
        UIFlyCodeBizOperation.execUIFlyCode(flyCodeContext, apiName, flyCode, params, object : CompletionCallback<Any?> {
            override fun failHandler(e: Exception) {
                // 处理失败
                flyCodeContext.end()
                this@FlyCodeHandler.showFailHint(activity, formPage, actionBean, e)
                // Tag 0 means execUIFlyCode has not yet returned, so the result can still be given
                // synchronously. Tag 2 means the caller already holds the AsyncActionResult and
                // must be notified through it.
                if (tag == 0) {
                    tag = 1
                    actionResult = ActionResult(ActionResult.Type.ERROR)
                } else if (tag == 2) {
                    (actionResult as AsyncActionResult).nofityResult(false)
                }
            }

            override fun successHandler(result: Any?) {
                // 处理成功
                flyCodeContext.end()
                if (tag == 0) {
                    tag = 1
                    actionResult = ActionResult(ActionResult.Type.YES)
                } else if (tag == 2) {
                    (actionResult as AsyncActionResult).nofityResult(true)
                }
            }
        })
        // No callback fired while execUIFlyCode ran, so the handler switches to async mode; a
        // later callback sees tag 2 and notifies this object.
        if (tag == 0) {
            tag = 2
            actionResult = AsyncActionResult()
        }
        return actionResult
    }

    /**
     * 日志埋点
     */
    private fun recordProbe(formPage: FormPage2, actionBean: ActionBean, params: Map<String, Any>) {
        // A failure while recording the probe is printed and swallowed, so it cannot stop the
        // script from running.
        try {
            spanProbe?.setAttribute("params", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
