/*
 * Implements FormViewModelCallback by forwarding every member to the FormPage2 supplied by
 * Callback. The page is fetched anew on each access. Logic expressions are parsed against the
 * page's uiFlyCodePage. Events have their handler id resolved through the triggering view model
 * before the page executes them. Page cache entries are MemoryVM objects kept inside the page's
 * dataVMSet, accessed through writeVM and readVM.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser

class PageViewVMResponse(val callback: Callback): FormViewModelCallback {
    interface Callback {
        val formPage: FormPage2
    }

    override val activity: Activity?
        get() = callback.formPage.activity

    override val pageBean: PageBean
        get() = callback.formPage.pageBean

    override val navigationParam: Map<String, Any>?
        get() = callback.formPage.navigationParams

    override val pageDataVMSet: Any?
        get() = callback.formPage.dataVMSet

    @Throws(Exception::class)
    override fun parseLogicExpression(expression: String): String? {
        // Exceptions from the parser propagate to the caller, as the @Throws annotation declares.
        return LogicExpressionParser.parser2(callback.formPage.uiFlyCodePage, expression)
    }

    override fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?) {
        val page = callback.formPage
        // When a trigger control code is set, the first flattened view model with that code is
        // looked up.
        eventContext.triggerCtrlCode?.run {
            page.uiSet.allViewModels.firstFormViewModel(this)
        }?.run {
            // If that model has an event for handlerID with a handler, handlerID is replaced by
            // that handler; otherwise it is left unchanged.
            getEvent(eventContext.handlerID)?.handler?.also {
                eventContext.handlerID = it
            }
        }
        page.executeEvent(eventContext, completionCallback)
    }

    override fun setPageCache(key: String, value: Any) {
        callback.formPage?.also {
            it.dataVMSet.writeVM {
                dataVMSet ->
                val memoryVM = dataVMSet.firstMemoryVM(key)
                if (memoryVM != null) {
                    memoryVM.updateValue(value)
                    null
                } else {
                    MemoryVM(key, value)
                }
            }
        }
    }

    override fun getPageCache(key: String): Any? {
        return callback.formPage.dataVMSet.readVM {
            // This returns null when no MemoryVM exists for the key.
            it.firstMemoryVM(key)?.fetchValue()
        }
    }

    override val pageCacheOperation: Any?
        get() = callback.formPage.cacheOperation

    override val pageSpanProbe: Any?
        get() = callback.formPage.pageProbeManager.makeSpanProbe()

}
