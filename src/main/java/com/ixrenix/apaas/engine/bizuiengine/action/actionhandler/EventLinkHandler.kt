/*
 * Follows an event link: it looks up the handler named by the bean among the page's handlers,
 * records the found code on the span and, if one matches, starts that handler through executeEvent
 * with a fresh EventContext. The action reports YES whether or not a handler was found.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.EventLinkBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class EventLinkHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast is not guarded, so a bean of another type throws ClassCastException to the
        // caller.
        val thisActionBean = actionBean as EventLinkBean
        // 获取处理器
        val handlerCode = formPage.pageBean.handlers
            ?.firstOrNull { it.code == thisActionBean.handler }?.code
        //记录事件链接
        recordEventLink(formPage, thisActionBean, handlerCode)

        //处理下一个事件
        handlerCode?.let {
            // The new context has only handlerID set here; the incoming eventContext is not passed
            // on.
            val newEventContext = EventContext()
            newEventContext.handlerID = it
            formPage.executeEvent(newEventContext, null)
        }
        // YES is returned right after the linked event starts, or at once when nothing matched.
        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * 记录事件链接上报
     */
    private fun recordEventLink(
        formPage: FormPage2,
        actionBean: EventLinkBean,
        handler: String?
    ) {
        try {
            spanProbe?.run {
                // A null handler is recorded as an empty string.
                this.setAttribute("handler", handler ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
