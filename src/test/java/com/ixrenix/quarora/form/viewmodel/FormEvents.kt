package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.quarora.NativeRegister

/**
 * The page side of a widget made from its JSON bean as the form engine makes it: it records each
 * event the widget fires, with its parameters, and answers it through [reply].
 */
class FormEvents(override val activity: Activity) : FormViewModelCallback {
    val fired = mutableListOf<Pair<String, Map<String, Any?>>>()
    var reply: (String) -> Boolean = { true }

    fun widget(json: String): FormViewModel {
        NativeRegister.register()
        val vm = ViewModelFactory.makeViewModel(ViewBean.createBean(JsonParser.parseString(json).asJsonObject, null))!!
        vm.setFormViewModelCallback(this)
        return vm
    }

    /**
     * OnSafeClickListener's one-second lock is static and is released by a timer on the main
     * looper; a timer left by an earlier test's looper never fires, so the lock is dropped here.
     */
    fun releaseClickLock() {
        com.ixrenix.apaas.widget.OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
    }

    fun params(handler: String): Map<String, Any?> = fired.last { it.first == handler }.second

    override fun execEvent(eventContext: EventContext, completion: EventCompletionCallback?) {
        fired += eventContext.handlerId to eventContext.params2.filterIsInstance<MemoryVM>().associate { it.name to it.fetchValue() }
        completion?.handler(reply(eventContext.handlerId))
    }

    override val pageCacheOperation: Any? = null
    override fun getPageCache(key: String): Any? = null
    override fun setPageCache(key: String, value: Any) {}
    override val navigationParam: Map<String, Any>? = null
    override fun parseLogicExpression(logicExpression: String): String? = logicExpression
    override val pageDataVMSet: Any? = null
    override val pageBean: PageBean? = null
}
