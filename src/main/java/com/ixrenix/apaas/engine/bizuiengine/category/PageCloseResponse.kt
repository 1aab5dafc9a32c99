/*
 * Decides whether a form page may close and reports the result to the lambda passed to
 * tryToClosePage, which is only ever called with true. The page comes from the Callback
 * implementation, and the checks run in a fixed order: an onreturn event handler, then a confirm
 * prompt built from returnAlertMessage, then cache cleanup, and otherwise an immediate close.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.showAsk

class PageCloseResponse(val callback: Callback) {

    fun tryToClosePage(callback: (needClose: Boolean)->Unit) {
        val formPage = this.callback.getFormPage()
        // The first onreturn event with a non-empty handler takes precedence over the prompt and
        // cache steps, and close is signalled only once that event completes.
        val eventTrigger: EventTriggerBean? = formPage.pageBean.eventList.find {
            it.trigger == "onreturn" && it.handler != ""
        }
        if(eventTrigger != null) {
            formPage.executeEvent(EventContext(eventTrigger), EventCompletionCallback {
                callback(true)
            })
            return
        }
        val alertMSG = formPage.pageBean.returnAlertMessage
        if (alertMSG.isNotEmpty()) {
            val activity = formPage.activity
            if (activity != null) {
                // Any button other than POSITIVE leaves the callback uncalled, so the page stays
                // open; with a null activity nothing is called either.
                activity.showAsk(alertMSG) {
                    when(it) {
                        TipDialog.ButtonType.POSITIVE -> {
                            if(!formPage.isPageCacheEnable) {
                                callback(true)
                            } else {
                                formPage.cacheOperation.execCleanPageCacheIfNeed {
                                    callback(true)
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
            return
        }
        // With no prompt configured, cache cleanup must finish before close is signalled.
        if(formPage.cacheOperation.isCacheEnable) {
            formPage.cacheOperation.execCleanPageCacheIfNeed {
                callback(true)
            }
            return
        }
        callback(true)
    }

    interface Callback {
        fun getFormPage(): FormPage2
    }
}
