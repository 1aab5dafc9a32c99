/*
 * Runs one configured page action through a fixed pipeline. runAction stores the event context and
 * bean, opens a tracing span, skips the action when the host activity is gone, evaluates the
 * bean's condition, and then delegates to the subclass's exceHandler. Each return of runAction
 * passes through actionCompletion, which closes the span at once or, for an asynchronous result,
 * once its listener reports success or failure. An Exception thrown by exceHandler becomes an
 * ERROR result after showFailHint records it on the span and shows a message to the user. Errors
 * raised while recording the span are caught and only have their stack trace printed.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.showInfo
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.exception.ActionHandlerException
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.widget.showToast

/**
 * 描述：处理action的基类
 */
abstract class ActionHandler {
    /**
     * Subclasses perform the action here. It is called only after the activity is known to be
     * alive and the condition has passed, and any Exception it throws is caught by runAction and
     * reported.
     */
    abstract fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult

    /**
     * Written only by recordActionIn; while it is null, recordActionOut and recordException do not
     * touch tracing.
     */
    var spanProbe: SpanProbe? = null
        private set

    open fun runAction(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The context is stored before anything else because showFailHint picks its branch by
        // whether this field is set.
        this.eventContext = eventContext
        this.actionBean = actionBean
        recordActionIn(formPage, eventContext, actionBean)
        val activity = formPage.pageCallback.activity
        // A missing, finishing or destroyed activity yields DISMISS without running the action,
        // but the span is still opened and then closed.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return actionCompletion(formPage, ActionResult(ActionResult.Type.DISMISS))
        }

        val condition = actionBean.condition
        // A false condition skips the action and is reported as YES rather than as an error.
        if (!checkCondition(formPage.uiFlyCodePage, condition)) {
            return actionCompletion(formPage, ActionResult(ActionResult.Type.YES))
        }

        return try {
            actionCompletion(formPage, exceHandler(activity, formPage, eventContext, actionBean))
        } catch (exp: Exception) {
            showFailHint(activity, formPage, actionBean, exp)
            actionCompletion(formPage, ActionResult(ActionResult.Type.ERROR))
        }
    }

    /**
     * Only a non-empty string that the parser recognizes as a logic expression is evaluated; an
     * empty condition, or text that is not an expression, returns true without parsing.
     */
    fun checkCondition(formPage: EngineUIFlyCodeOperation2, condition: String): Boolean {
        if (condition.isNotEmpty() && LogicExpressionParser.isLogicExpression(condition)) {
            return LogicExpressionParser.executeConditionExpression2(formPage, condition)
        }

        return true
    }

    private fun actionCompletion(formPage: FormPage2, actionResult: ActionResult): ActionResult {
        // For an ASYNC result the span stays open and is ended later by the notify listener, where
        // true maps to YES and false to ERROR; returning here keeps the span from being ended now.
        if (actionResult.type == ActionResult.Type.ASYNC && actionResult is AsyncActionResult) {
            actionResult.setListenNofity { isYes ->
                recordActionOut(if (isYes) ActionResult(ActionResult.Type.YES) else ActionResult(ActionResult.Type.ERROR))
            }
            return actionResult
        }

        recordActionOut(actionResult)

        return actionResult
    }

    /**
     * Overwritten by each runAction call; showFailHint reads eventContext to choose its branch.
     */
    private var eventContext: EventContext? = null
    private var actionBean: ActionBean? = null

    fun showSuccessHintIfNeed(activity: Activity, actionBean: ActionBean) {
        if (actionBean.successHint.isNotEmpty()) {
            activity.showToast(actionBean.successHint)
        }
    }

    fun showFailHint(
        activity: Activity,
        formPage: FormPage2,
        actionBean: ActionBean,
        exp: Exception
    ) {
        // runAction always sets eventContext before exceHandler runs, so failures caught there
        // take this branch; the else branch applies only when this instance's eventContext was
        // never set.
        if (eventContext != null) { //表示异常埋设，需要处理错误提示，弹框提示
            recordException(formPage, exp)
            showInfo(activity, formPage, eventContext!!, actionBean, exp)
        } else {    //业务行为异常
            // The hint falls back in order: failHint, then desc with "执行失败" appended, then a
            // generic text; for example, an empty failHint and desc "保存" give "保存执行失败".
            var hint = if (actionBean.failHint.isNotEmpty()) {
                actionBean.failHint
            } else {
                if (actionBean.desc.isNotEmpty()) {
                    "${actionBean.desc}执行失败"
                } else {
                    "事件行为执行失败"
                }
            }

            //如果异常分两种一种是未知异常 ，另外就是主动抛错误（UIFlyCodeBusinessException）；为了区分开
            if (exp is UIFlyCodeBusinessException) {
                // An actively thrown business exception replaces the hint with its own message
                // when that message is non-null.
                if (exp.isActiveThrow) {
                    (exp.activeMessage)?.let { hint = it }
                }
            } else if (exp is BizHttpBusinessException) //如果是httprequest的exception,并且是主动throw的，那么就需要显示当前的异常message
            {
                // For HTTP business exceptions, only errorType "600" shows the exception message
                // instead of the configured hint.
                if (exp.errorType == "600") { //底层异常&& 业务异常
                    exp.message?.let { hint = it }
                }
            }
            // Page and action identifiers travel with the wrapped exception as its error content.
            val errorcontent = mutableMapOf<String, String>().apply {
                this["pagecode"] = formPage.pageBean.code
                this["pagename"] = formPage.pageBean.title
                this["actioncode"] = actionBean.code
                this["actionname"] = actionBean.desc
            }

            // The wrapper's message prefers the original exception message and falls back to the
            // hint, while the alert itself displays the hint.
            val actionHandlerException = ActionHandlerException(
                (exp.message) ?: hint,
                exp,
                errorcontent
            )

            recordException(formPage, actionHandlerException)
            activity.showExceptionAlert(
                actionHandlerException, hint
            )
        }
    }

    fun recordActionIn(formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean) {
        try {
            // With page probing disabled, no span is created and spanProbe keeps its current
            // value.
            if (!PageProbeManager.isEnable) return
            //如果要埋设事件探针
            //拿父探针
            val pspanId = (eventContext.getSpanProbe<Any>() as? SpanProbe)?.spanId ?: ""
            var handlerId = eventContext.handlerId
            spanProbe = formPage.pageProbeManager.makeActionSpanProbe(
                pspanId, handlerId, actionBean.code, actionBean.desc, actionBean.type
            )    // 创建ActionSpanProbe
            // The action's raw protocol text is stored on the span.
            spanProbe?.setAttribute("protocol", actionBean.rawValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun recordActionOut(actionResult: ActionResult) {
        try {
            spanProbe?.let {
                it.setAttribute("actionresult", actionResult.type.name)
                // Only YES and ERROR set a status; DISMISS, ASYNC and other types only record
                // their name before the span ends.
                when (actionResult.type) {
                    ActionResult.Type.YES -> {
                        it.setStatus(StatusCode.OK)
                    }
                    ActionResult.Type.ERROR -> {
                        it.setStatus(StatusCode.ERROR)
                    }
                    else -> {}
                }
                it.end()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun recordException(formPage: FormPage2, exp: Exception) {
        // The exception is logged even when no span exists.
        exp.printStackTraceAndLog()
        try {
            spanProbe?.let { it.recordException(exp) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
