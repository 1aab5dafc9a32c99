/*
 * Shows the action's alert as a MaterialDialog that ignores outside touches, with its layout
 * chosen by the number of buttons. One or two buttons become positive and negative buttons, three
 * or more become a list, and none makes the dialog close itself after 3 seconds. Each chosen
 * button fires its handler code as a new event on the page through execEvent. The action returns
 * YES right after showing, without waiting for a choice.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.os.Handler
import android.view.View
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.AlertBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.safeGet

/**
 * 描述：Alert操作
 */
class AlertHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // Beans of any other type are ignored and count as success.
        if (actionBean !is AlertBean) {
            return ActionResult(ActionResult.Type.YES)
        }

        val builder =
            MaterialDialog.Builder(activity).canceledOnTouchOutside(false)
        builder.also { builder ->
            builder.title(actionBean.noticeStyle.value)
            builder.content(actionBean.message)
            val range = IntRange(1, 2)
            // With two buttons the first is positive and the last is negative; with one, only the
            // positive button appears.
            if (actionBean.buttons.size in range) {
                builder.positiveText(actionBean.buttons.first().title) //sets the positive button's text.
                builder.onPositive { dialog, _ ->
                    dialog.dismiss()
                    execEvent(formPage, actionBean.buttons.first().handler)
                }
                //只有两个的时候，有negative否则没有
                if (actionBean.buttons.size == 2) {
                    builder.negativeText(actionBean.buttons.last().title)
                    builder.onNegative { dialog, _ ->
                        dialog.dismiss()
                        execEvent(formPage, actionBean.buttons.last().handler)
                    }
                }
            }
            if (actionBean.buttons.size >= 3) {
                builder.items(actionBean.buttons.map { it.title })
                builder.itemsColor(activity.resources.getColor(R.color.blue_crm))
                builder.itemsGravity(GravityEnum.START)
                builder.theme(Theme.LIGHT)
                // which is the tapped row's index, which matches the position in buttons because
                // the items are mapped from that list in order.
                builder.itemsCallback { _: MaterialDialog?, _: View?, which: Int, _: CharSequence? ->
                    execEvent(formPage, actionBean.buttons.safeGet(which)?.handler)
                }
            }
            if (actionBean.buttons.size == 0) {
                // 没有按钮时3秒后自动关闭
                builder.showListener {
                    // Handler() binds to the looper of the thread running the show listener, where
                    // the dismissal is posted.
                    Handler().postDelayed({
                        it.dismiss()
                    }, 3000L)
                }
            }
        }

        // Showing is skipped while the activity is going away, but the result is still YES.
        if (!activity.isFinishing && !activity.isDestroyed) {
            builder.show()
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * A null handler code means the button has no follow-up; otherwise a fresh EventContext
     * carrying only the handler id is dispatched to the page.
     */
    private fun execEvent(formPage: FormPage2, eventHandlerCode: String?) {
        eventHandlerCode?.let {
            val eventContext = EventContext()
            eventContext.handlerID = eventHandlerCode
            formPage.executeEvent(eventContext, null)
        }
    }
}
