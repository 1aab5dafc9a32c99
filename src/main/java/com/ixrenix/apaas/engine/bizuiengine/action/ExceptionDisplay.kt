/*
 * Turns an exception raised while an action runs into a message for the user, sends it as an alert
 * probe and shows a dialog. showInfo picks the message from the action's hints, lets the exception
 * type override it and decides whether to offer a retry. It then passes everything to
 * showException. The dialog always has a details button, and it has a retry button only when the
 * event's netRetry is "1" and the final message is the network tip; retry runs the whole event
 * again.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog

/**
 * Retry is offered only when the final message equals this exact string, so any branch that should
 * allow retry must assign this value.
 */
private val netErrorTip = "检查到当前网络环境不稳定，请重试"
internal fun ActionHandler.showInfo(
    activity: Activity,
    formPage: FormPage2,
    eventContext: EventContext,
    actionBean: ActionBean,
    exception : Exception
){
    // A cancelled action shows nothing and sends no probe.
    if (exception is CancelException) {
        return
    }
    var msg = "事件行为执行失败"

    // The fallback order is failHint, then desc with a failure suffix, then the generic text; the
    // exception checks below may still replace it.
    if (actionBean.failHint.isNotEmpty()) {
        msg = actionBean.failHint
    } else if (actionBean.desc.isNotEmpty()) {
        msg = "${actionBean.desc}执行失败"
    } else {
        msg = "事件行为执行失败"
    }

    // A business HTTP error shows its errorCode, while other HTTP errors and storage errors show
    // the network tip.
    if (exception is BizHttpBusinessException) {
        msg = exception.errorCode
    } else if (exception is OSSCommonException || (exception is BizHttpException && exception !is BizHttpBusinessException)) {
        msg = netErrorTip
    }else if (exception is UIFlyCodeBusinessException) {
        val activeMessage = exception.activeMessage
        if (!activeMessage.isNullOrEmpty()) {
            // A message that contains any of the listed codes becomes the network tip, which makes
            // retry possible. Any other non-empty message is shown as it is, and an empty one
            // keeps the earlier text.
            msg = if (
                activeMessage?.contains("800001") == true ||
                activeMessage?.contains("800002") == true ||
                activeMessage?.contains("800003") == true ||
                activeMessage?.contains("800006") == true ||
                activeMessage?.contains("801001") == true ||
                activeMessage?.contains("801002") == true ||
                activeMessage?.contains("801003") == true ||
                activeMessage?.contains("899999") == true ||
                activeMessage?.contains("803000") == true
            ) {
                netErrorTip
            } else {
                activeMessage
            }
        }
    }

    //网络异常判断是否需要重试
    val retryExcept = eventContext.eventBean?.netRetry == "1" && msg == netErrorTip

    //上报异常信息
    val contextInfo = mutableMapOf<String, String>(
        "pagecode" to formPage.pageBean.code,
        "pagename" to formPage.pageBean.title,
        "eventcode" to (eventContext.eventBean?.code ?: ""),
        "eventname" to (eventContext.eventBean?.desc ?: ""),
        "actioncode" to actionBean.code,
        "actionname" to actionBean.desc
    )
    val errorMsg = msg
    FlyEye.sendProbeAsync {
        return@sendProbeAsync AlertProbe(errorMsg, exception, contextInfo)
    }

    showException(
        activity,
        retryExcept,
        exception,
        errorMsg,
        contextInfo
    ) {
        // On retry, only the event code and name are recorded on the page span before the same
        // EventContext is executed again.
        val contextInfo = mutableMapOf<String, String>(
            "eventcode" to (eventContext.eventBean?.code ?: ""),
            "eventname" to (eventContext.eventBean?.desc ?: "")
        )

        formPage.pageProbeManager.spanProbe?.addEvent("网络异常重试", contextInfo)
        formPage.eventHandler.executeEvent(
            eventContext,
            ShowInfoCompletionCallback(contextInfo)
        )
    }
}

//显示异常信息弹框
private fun showException(
    activity: Activity,
    retryExcept: Boolean,
    exp: Exception,
    content: String,
    contextInfo: Map<String, String>,
    retryHandler: () -> Unit
) {
    // A dialog is not built for an activity that is finishing or destroyed, and the same check is
    // repeated just before show.
    if (activity.isFinishing || activity.isDestroyed) {
        return
    }
    //生成详细提示内容
    var stackInfo: String = content
    // The detail text is the message, then each context entry except the page code and name (e.g.
    // "\neventcode: X"), then the exception class, message, detail and cause.
    for ((key, value) in contextInfo) {
        if (key == "pagecode" || key == "pagename") {
            continue
        }
        stackInfo += "\n$key: $value"
    }
    stackInfo += "\nException: ${exp.javaClass.simpleName}"
    if(!exp.message.isNullOrEmpty()){
        stackInfo += "\nMessage: ${exp.message}"
    }
    try{
        //根据toString中提取Exception详情信息
        val msg = exp.toString().removeRange(0, (exp.javaClass.name+": ").length).toString()
        //如果具体信息与exp.message不一致才打印
        if(!exp.message.isNullOrEmpty() && msg != exp.message){
            stackInfo += "\nDetail: $msg"
        }
    }catch (ex: Exception) {
    }
    var cause = exp.cause
    if(cause!=null){
        stackInfo += "\nCause: ${cause.javaClass.simpleName}"
        if(!cause.message.isNullOrEmpty()){
            stackInfo += "\nCauseMessage: ${cause.message}"
        }
    }
    // autoDismiss is off, so each button dismisses the dialog itself, and the details button
    // leaves the dialog open.
    val builder = MaterialDialog.Builder(activity)
        .title(translate("提示"))
        .content(content)
        .autoDismiss(false)
        .canceledOnTouchOutside(false)
        .neutralText(translate("详细信息"))
        .onNeutral { dialog, which -> TipDialog.showInfo(activity, stackInfo) }
        .positiveText(translate("关闭"))
        .onPositive { dialog, which ->
            dialog.dismiss()
        }
    if (retryExcept) {
        builder.negativeText(translate("重试")).onNegative { dialog, which ->
            dialog.dismiss()
            retryHandler.invoke()
        }
    }
    builder.build()
    if (!activity.isFinishing && !activity.isDestroyed) {
        builder.show()
    }
}
