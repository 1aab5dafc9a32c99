/*
 * Runs a call action. It checks the action's condition, reads the action's param through the
 * page's data VM set, and turns the fetched biz data into MemoryVM entries. It then posts them to
 * GlobalObservable under the action's key. When a spanProbe is present, the payload is wrapped
 * with trace attributes. Each exit path pairs recordActionIn with recordActionOut. An exception
 * shows a fail hint and returns ERROR.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CallBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.GlobalObservable

// 调用指令
class CallHandler : ActionHandler() {

    override fun runAction(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        try {
            recordActionIn(formPage, eventContext, actionBean)
            // When the condition fails, the call is skipped but YES is still returned, so the
            // surrounding action flow carries on.
            if (!checkCondition(formPage.uiFlyCodePage, actionBean.condition)) {
                return ActionResult(ActionResult.Type.YES).also {
                    recordActionOut(it)
                }
            }
            // If a bean of another type arrives, this cast throws, which the catch below turns
            // into an ERROR result.
            val action = actionBean as CallBean
            // With no param, fetchedValue stays null, so the posted value is null without tracing
            // or an empty params list with tracing.
            val fetchedValue = action.param?.let { param ->
                formPage.dataVMSet.readVM {
                    ValueFetcher.fetchGetterValue(
                        formPage.uiFlyCodePage,
                        it,
                        GetterMixture(eventContext, param)
                    )
                }
            }
            recordCall(formPage, action, fetchedValue)
            val key = action.key
            // Subscribers get different shapes depending on tracing: a Map holding "trace" and
            // "params" here, or a plain List<MemoryVM> (or null) in the else branch.
            val result = if (spanProbe != null) {//开启了paas-fly调试与跟踪功能
                // Missing trace or span ids are sent as empty strings rather than null.
                val attr = mutableMapOf<String, Any?>(
                    Pair("traceid", spanProbe?.traceId ?: ""),
                    Pair("parentspanid", spanProbe?.spanId ?: ""),
                    Pair("fromPageCode", formPage.pageBean.code)
                )
                mutableMapOf<String, Any>(
                    Pair("trace", attr),
                    Pair(
                        "params",
                        fetchedValue?.bizData?.map {
                            MemoryVM(it.key, it.value)
                        } ?: emptyList<MemoryVM>()
                    )
                )
            } else {
                fetchedValue?.bizData?.map {
                    MemoryVM(it.key, it.value)
                }
            }
            GlobalObservable.postUpdate(key, result)
            return ActionResult(ActionResult.Type.YES).also {
                recordActionOut(it)
            }
        } catch (e: Exception) {
            // The hint is shown only if the page still has an activity, and ERROR is returned
            // either way.
            formPage.pageCallback.activity?.let {
                showFailHint(it, formPage, actionBean, e)
            }
            return ActionResult(ActionResult.Type.ERROR).also {
                recordActionOut(it)
            }
        }
    }

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // Always reports YES without doing any work, because the call logic is in runAction.
        return ActionResult(ActionResult.Type.YES)
    }

    private fun recordCall(
        formPage: FormPage2,
        actionBean: CallBean,
        fetchedValue: FetchedValue?
    ) {
       // Any failure while recording trace attributes is printed and swallowed, so tracing cannot
       // turn a call into an ERROR.
       try {
           spanProbe?.run {
            fetchedValue?.let {
                val action = mapOf(
                    "bizData" to it.bizData,
                    "fileInfo" to it.fileInfo?.map { it.toMap() }
                )
                setAttribute(action as Map<String, Any>)
            }
            // The key is recorded even when fetchedValue is null.
            setAttribute("key", actionBean.key)
        }
       }catch (e: Exception){
           e.printStackTrace()
       }
    }
}
