/*
 * Connects one row of an array control to the form callback of the array view model that owns the
 * row. The array view model is held only weakly, and every member looks up the parent's current
 * callback through the private callBack getter. When the parent is gone or has no callback,
 * getters return null, parseLogicExpression returns "" and the other calls do nothing. Before
 * forwarding an event, execEvent tags it with the row identifier, moves the parent's focus row to
 * this row and adds the row's data as parameters.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import java.lang.ref.WeakReference

/**
 * 主要用于子控件发起调用下面几个function时返回数组控件的相应工程，子控件不需要知道自己的表达式，其表达式由该类处理后返回给父model
 * */
class ArrayControlCallbackImp(private val identifier: String, callBack: FormArrayMiddlewareViewModel) : FormViewModelCallback {
    /**
     * Weak so that the row's callback does not keep the array view model alive.
     */
    private var weakArrayCtrl: WeakReference<FormArrayMiddlewareViewModel> = WeakReference(callBack)
    override val activity: Activity?
        get() {
            val callBack = callBack
            return callBack?.activity
        }

    override val pageBean: PageBean?
            get() {
                val callBack = callBack
                return callBack?.pageBean
            }

    override val navigationParam: Map<String, Any>?
            get() {
                val callBack = callBack
                return callBack?.navigationParam
            }

    override fun execEvent(
        eventContext: EventContext,
        completionCallback: EventCompletionCallback?
    ) {
        if (callBack == null) {
            return
        }
        val identifier = identifier
        val parent = weakArrayCtrl.get() ?: return

        val map = hashMapOf<String, Any>()
        // The row identifier goes into the event's user info under this key, so handlers can tell
        // which row raised the event.
        map["ARRAY_ROW_IDENTIFIER_KEY"] = identifier
        eventContext.appendUserInfo(map)
        val vm = parent.getRowVMByIdentifier(identifier)
        if (vm != null) {
            // The focus row is the row's position in rowVMs, for example 2 for the third row; this
            // only runs when the identifier matched a row.
            parent.focusIndexPath.row = parent.rowVMs.indexOf(vm)
            eventContext.addParams(vm.rowDataMap2)
        }
        callBack?.execEvent(eventContext, completionCallback)
    }

    /**
     * Not forwarded to the parent: uses the interface's own default.
     */
    override val pageSpanProbe: Any?
            get() = super<FormViewModelCallback>.pageSpanProbe

    override val pageCacheOperation: Any?
            get() {
                val callBack = callBack
                return callBack?.pageCacheOperation
            }

    override fun setPageCache(key: String, value: Any) {
        val callBack = callBack
        callBack?.setPageCache(key, value)
    }

    override fun getPageCache(key: String): Any? {
        val callBack = callBack
        return callBack?.getPageCache(key)
    }

    @Throws(Exception::class)
    override fun parseLogicExpression(expression: String): String {
        val callBack = callBack
        // Gives an empty string instead of null when no callback is reachable.
        return callBack?.parseLogicExpression(expression) ?: ""
    }

    override val pageDataVMSet: Any?
            get() {
                val callBack = callBack
                return callBack?.pageDataVMSet
            }

    /**
     * Resolved on each access, so it follows whatever callback the parent currently returns and
     * becomes null once the parent is collected.
     */
    private val callBack: FormViewModelCallback?
        private get() {
            val parent = weakArrayCtrl.get()
            return parent?.getFormViewModelCallback()
        }
}
