/*
 * Runs a page's declared events one at a time, queueing any event that arrives while another is
 * running and starting the oldest queued one once the current one completes. An event's bean is
 * looked up by handler id; its condition is checked; any temporary parameters are added to the
 * page's data set; and its actions run in order. Each action is either synchronous, asynchronous
 * or ends the chain early. Every path finishes in eventCompletion, which records the span result,
 * calls the caller's callback and releases the running flag. A DISMISS result drops the whole
 * queue instead.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncResultBean
import com.ixrenix.apaas.engine.bizuiengine.action.FinishEventContext
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.widget.showToast

class PageEventHandler(callback: Callback) {
    interface Callback {
        val formPage: FormPage2
    }

    /**
     * TRUE and FALSE are passed to the completion callback as true and false; DISMISS skips the
     * callback entirely.
     */
    enum class EventResult {
        DISMISS,
        TRUE,
        FALSE
    }

    private val handlerCalback: Callback = callback

    /**
     * FIFO queue of events that arrived while isRunning was true, each kept with its own callback.
     */
    private val nextEvents = mutableListOf<Pair<EventContext, EventCompletionCallback?>>()

    var isRunning = false
        private set

    val pageBean: PageBean
        get() = handlerCalback.formPage.pageBean

    /**
     * Matches by code across handlers, initial and interFace first, and only then by name in the
     * same order, so a code match anywhere wins over a name match.
     */
    private fun getEventBean(handlerID: String): EventBean? {
        val pageBean = pageBean
        pageBean.handlers?.forEach {
            if (it.code == handlerID) {
                return it
            }
        }
        pageBean.initial?.forEach {
            if (it.code == handlerID) {
                return it
            }
        }
        pageBean.interFace?.forEach {
            if (it.code == handlerID) {
                return it
            }
        }

        pageBean.handlers?.forEach {
            if (it.name == handlerID) {
                return it
            }
        }

        pageBean.initial?.forEach {
            if (it.name == handlerID) {
                return it
            }
        }
        pageBean.interFace?.forEach {
            if (it.name == handlerID) {
                return it
            }
        }

        return null
    }

    /**
     * Creates a span only when probing is enabled; recordEvent and recordEventOut return early
     * when the context has no span. Probe errors are caught so tracing never interrupts the event.
     */
    private fun recordEventIn(eventContext: EventContext) {
        try {
            if (!PageProbeManager.isEnable) {
                return
            }

            val pageProbe = handlerCalback.formPage.pageProbeManager
            val handlerId = eventContext.handlerId
            val eventBean = getEventBean(handlerId)
            val handlerDesc = eventBean?.desc ?: ""
            val spanProbe = pageProbe.makeEventSpanProbe(handlerId, handlerDesc)

            eventContext.setSpanProbe(spanProbe)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The span is always ended; DISMISS only leaves its status unset.
     */
    private fun recordEventOut(eventContext: EventContext, result: EventResult) {
        try {
            val span = eventContext.getSpanProbe<Any>() as? SpanProbe ?: return
            span.setAttribute("result", result.name)

            when (result) {
                EventResult.TRUE -> span.setStatus(StatusCode.OK)
                EventResult.FALSE -> span.setStatus(StatusCode.ERROR)
                EventResult.DISMISS -> {}
            }

            span.end()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun recordEvent(
        eventContext: EventContext,
        eventBean: EventBean,
        params: List<DataVM>?
    ) {
        try {
            val span = eventContext.getSpanProbe<Any>() as? SpanProbe ?: return
            val paramMap = mutableMapOf<Any?, Any?>()
            // MemoryVM values are keyed by name as strings, and ViewVM values that implement
            // SimpleValueProtocol are keyed by code.
            params?.forEach {
                if (it is MemoryVM) {
                    paramMap[it.name] = it.fetchStringValue()
                }

                if (it is ViewVM && (it is SimpleValueProtocol)) {
                    paramMap[it.code] = it.fetchValue(null)
                }
            }

            span.setAttribute("protocol", eventBean.rawValue)
            span.setAttribute("params", paramMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception thrown while runEvent runs ends the event as DISMISS, which also discards all
     * queued events.
     */
    fun executeEvent(eventContext: EventContext, callback: EventCompletionCallback?) {
        try {
            runEvent(eventContext, callback)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            eventCompletion(eventContext, EventResult.DISMISS, null)
            isRunning = false
            return
        }
    }

    private fun runEvent(eventContext: EventContext, callback: EventCompletionCallback?) {
        // A second event is queued rather than interleaved, so events never overlap.
        if (isRunning) {
            nextEvents.add(Pair(eventContext, callback))
            return
        }

        isRunning = true
        recordEventIn(eventContext)

        val formPage = handlerCalback.formPage
        val activity = formPage.pageCallback.activity

        // A gone or finishing activity dismisses without calling back, clearing the queue.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            eventCompletion(eventContext, EventResult.DISMISS, null)
            return
        }

        val handlerId = eventContext.handlerId
        if (handlerId.isEmpty()) {
            eventCompletion(eventContext, EventResult.FALSE, callback)
            return
        }

        // 页面关闭事件
        if (eventContext is FinishEventContext) {
            eventCompletion(eventContext, EventResult.DISMISS, null)
            eventContext.finish.exit()
            return
        }

        val eventBean = getEventBean(handlerId)

        if (eventBean == null) {
            eventCompletion(eventContext, EventResult.FALSE, callback)
            return
        }

        // 检查condition
        if (!checkCondition(formPage.uiFlyCodePage, eventBean.condition)) {
            eventCompletion(eventContext, EventResult.TRUE, callback)
            return
        }

        // 追加输入参数
        eventContext.eventBean = eventBean
        val params2 = eventContext.params2
        if (params2 != null) {
            formPage.dataVMSet.appendTempVM(params2)
        }

        // 生成Action
        val actions = eventBean.actions.toMutableList()
        // Only the first action with each filtered code is removed; for example, filtering "a"
        // from [a, b, a] leaves [b, a].
        eventContext.filterActions?.forEach { filterActionCode ->
            val index = actions.indexOfFirst { it.code == filterActionCode }
            if (index >= 0) {
                actions.removeAt(index)
            }
        }

        // 记录
        recordEvent(eventContext, eventBean, eventContext.params2)

        // 执行Action
        runAction(eventContext, actions.toTypedArray()) {
            // 清空方法参数
            formPage.dataVMSet.clearTempVM()

            // isRunning is also reset inside eventCompletion; DISMISS passes a null callback so
            // the caller is not notified.
            if (it.type == ActionResult.Type.DISMISS) {
                isRunning = false
                eventCompletion(eventContext, EventResult.DISMISS, null)
                return@runAction
            }

            if (it.type == ActionResult.Type.YES) {
                if (eventBean.successHint.isNotEmpty()) {
                    activity.showToast(eventBean.successHint)
                }
                eventCompletion(eventContext, EventResult.TRUE, callback)
            }

            if (it.type == ActionResult.Type.ERROR) {
                eventCompletion(eventContext, EventResult.FALSE, callback)
            }
        }
    }

    private fun checkCondition(
        formPage: EngineUIFlyCodeOperation2,
        condition: String
    ): Boolean {
        // An empty string or anything that is not a logic expression counts as met.
        if (condition.isEmpty() || !LogicExpressionParser.isLogicExpression(condition)) {
            return true
        }
        return LogicExpressionParser.executeConditionExpression2(formPage, condition)
    }

    /**
     * Walks the actions in order and reports exactly one result when the chain ends. An ASYNC
     * result suspends the loop and resumes through recursion on the actions returned by
     * waitResult.
     */
    private fun runAction(
        eventContext: EventContext,
        actions: Array<ActionBean>,
        result: (result: ActionResult) -> Unit
    ) {
        // An empty list succeeds immediately, which also ends a recursion whose remaining slice is
        // empty.
        if (actions.isEmpty()) {
            result(ActionResult(ActionResult.Type.YES))
            return
        }

        for (index in actions.indices) {
            val formPage = handlerCalback.formPage
            val actionBean = actions[index]
            // An AsyncResultBean carries an already known outcome, so it maps straight to YES or
            // ERROR without a handler.
            val actionHandler: ActionResult = if (actionBean is AsyncResultBean) {
                if (!actionBean.boolean) {
                    ActionResult(ActionResult.Type.ERROR)
                } else {
                    ActionResult(ActionResult.Type.YES)
                }
            } else {
                val className = ActionRegister.getHandlerClass(actionBean.type)
                // An action type with no registered handler class ends the chain with ERROR.
                if (className.isNullOrEmpty()) {
                    result(ActionResult(ActionResult.Type.ERROR))
                    return
                }

                try {
                    // Handlers are created by reflection through a no-argument constructor, a new
                    // instance per action; a failure while loading the class or running the action
                    // becomes DISMISS.
                    val clazz = Class.forName(className)
                    val handler = clazz.newInstance() as ActionHandler

                    handler.runAction(formPage, eventContext, actionBean)
                } catch (e: Exception) {
                    e.printStackTraceAndLog()
                    ActionResult(ActionResult.Type.DISMISS)
                }
            }
            val resultType = actionHandler.type
            // 退出、错误处理
            if (resultType == ActionResult.Type.DISMISS || resultType == ActionResult.Type.ERROR) {
                result(actionHandler)
                return
            }

            // 如果同步
            if (resultType == ActionResult.Type.YES) {
                // 如果最后一个
                if (index + 1 >= actions.size) {
                    result(actionHandler)
                    return
                }
                // 继续下一个
                continue
            }

            // 异步
            if (resultType == ActionResult.Type.ASYNC) {
                if (actionHandler !is AsyncActionResult) return

                // 剩余部分
                val leftActions = actions.sliceArray(index + 1..actions.lastIndex)

                // 等待回调
                actionHandler.waitResult(leftActions) { newActions ->
                    // 进入递归
                    runAction(eventContext, newActions, result)
                }
                return
            }
        }
    }

    /**
     * Completes the current event and then starts the next queued one from the head of the queue.
     */
    internal fun eventCompletion(
        curretEvent: EventContext,
        result: EventResult,
        callback: EventCompletionCallback?
    ) {
        recordEventOut(curretEvent, result)

        if (result == EventResult.DISMISS) {
            nextEvents.clear()
            isRunning = false
            return
        }

        // The callback runs before isRunning is cleared, so an event it submits is queued rather
        // than run at once.
        callback?.handler(result == EventResult.TRUE)

        // The flag is cleared before the dequeued event runs, so that event runs now instead of
        // being queued again.
        isRunning = false
        if (nextEvents.size > 0) {
            val event = nextEvents.removeAt(0)
            executeEvent(event.first, event.second)
        }
    }
}
