/*
 * Gives script code running on a page its page-level operations: reading and writing page data
 * kept as memory VMs in the page's data VM set, moving forward and back between pages, raising
 * events, checking constraints, and showing progress and alert dialogs. Every method works through
 * formPage2 from BaseOperation, and several return quietly when that page has no activity. Forward
 * navigation stores the caller's params under "__linkparam". When the current UIFlyCodeThread
 * operation is a TraceOperation, it also stores the probe's next span under "__traceParam".
 * getLinkParams reads "__linkparam" back on the opened page, and link and call actions are
 * recorded as events on that span probe.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.finishCount
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageCode
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageName
import com.ixrenix.apaas.engine.bizuiengine.category.finish
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.AlertCallback
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

@Suppress("UNCHECKED_CAST")
interface PageOperationImp : BaseOperation, PageOperation {

    /**
     * Reads under the set's read access and returns the first memory VM matching the key, or null
     * when no VM has that key.
     */
    override fun getPageData(key: String): Any? {
        return formPage2.dataVMSet.readVM {
            firstMemoryVM(it, key)?.fetchValue()
        }
    }

    /**
     * Setting "count" twice creates its VM on the first call and updates that same VM on the
     * second.
     */
    override fun setPageData(key: String, value: Any?) {
        formPage2.dataVMSet.writeVM {
            // existing VMs are updated in place; only a new VM is handed back
            val vm = firstMemoryVM(it, key)
            if (vm != null) {
                vm.updateValue(value)
                null
            } else MemoryVM(key, value)
        }
    }

    /**
     * Each entry either updates its VM in place (the null is dropped by mapNotNull) or yields a
     * new VM. Non-String keys are skipped, and a null map hands back an empty list. For example,
     * {"a": 1, 2: "x"} with no VM for "a" adds exactly one VM, "a".
     */
    override fun setPageData(values: Map<*, *>?) {
        formPage2.dataVMSet.writeVM { vms ->
            values?.mapNotNull {
                if (it.key is String) {
                    val vm = firstMemoryVM(vms, it.key as String)
                    if (vm != null) {
                        vm.updateValue(it.value)
                        null
                    } else MemoryVM(it.key as String, it.value)
                } else null
            } ?: emptyList()
        }
    }

    override fun linkToPage(name: String, params: Map<*, *>?) {
        val activity = formPage2.activity ?: return
        val _params = mutableMapOf<String, Any>()
        // Null keys and null values both become "", so the map holds no nulls. For example, {null:
        // null} becomes {"": ""}, and a second null key overwrites the first.
        params?.forEach { (key, value) ->
            _params[key?.toString() ?: ""] = value ?: ""
        }
        // The next span is taken once, so the recorded link event and the opened page carry the
        // same span. The map is empty when the current operation is not traced.
        val traceParam = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()?.toMap()
            ?: emptyMap()
        // The link is recorded before the page starts, and recording errors are swallowed, so
        // navigation still happens.
        recordLinkToPageName(this,name,mapOf("__linkparam" to _params, "__traceParam" to traceParam))
        FormPageActivityEntry.startByPageName(
            activity, name, mapOf("__linkparam" to _params, "__traceParam" to traceParam)
        )
    }

    override fun linkToPageCode(pageCode: String?, params: Map<*, *>?) {
        // A null code or a missing activity returns before anything is recorded or opened.
        val _pageCode = pageCode ?: return
        val activity = formPage2.activity ?: return
        val _params = mutableMapOf<String, Any>()
        params?.forEach { (key, value) ->
            _params[key?.toString() ?: ""] = value ?: ""
        }
        val traceParam = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()?.toMap()
            ?: emptyMap()
        recordLinkToPageCode(this,_pageCode,mapOf("__linkparam" to _params, "__traceParam" to traceParam))
        FormPageActivityEntry.start(
            activity, _pageCode, mapOf("__linkparam" to _params, "__traceParam" to traceParam)
        )
    }

    override fun returnToPage(pageName: String?) {
        val formPage2 = this.formPage2
        // Null, empty or the literal "undefined" closes only this page; any other name finishes
        // pages back to the named one.
        return if (pageName.isNullOrEmpty() || pageName == "undefined") {
            formPage2.finish()
        } else {
            formPage2.finishToPageName(pageName)
        }
    }

    override fun returnToPageCode(pageCode: String?) {
        val formPage2 = this.formPage2
        return if (pageCode.isNullOrEmpty() || pageCode == "undefined") formPage2.finish() else formPage2.finishToPageCode(
            pageCode
        )
    }

    /**
     * Zero or negative counts do nothing.
     */
    override fun returnToPageCount(count: Int) {
        if (count <= 0) return
        formPage2.finishCount(count)
    }

    override fun popsubview(viewCode: String, viewWidth: String, viewHeight: String, viewTitle: String) {
        try {
            formPage2
            // The handler class is looked up by the class name registered for "popsubview". Its
            // showPopSubView receives the title before the width and height, which differs from
            // this method's parameter order. Any failure in the lookup or the call is printed and
            // swallowed.
            val handlerClass = Class.forName(ActionRegister.getHandlerClass("popsubview"))
            val method = handlerClass.getDeclaredMethod("showPopSubView", FormPage2::class.java, String::class.java, String::class.java, String::class.java, String::class.java)
            method.invoke(handlerClass, formPage2, viewCode, viewTitle, viewWidth, viewHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLinkParams(): Map<*, *> {
        // Returns an empty map when "__linkparam" is absent or is not a map.
        return (formPage2.navigationParams?.get("__linkparam") as? Map<*, *>) ?: mapOf<String, Any>()
    }

    override fun getTitle(): String? {
        return formPage2.title
    }

    override fun setTitle(title: String?) {
        val activity = formPage2.activity
        // Only a NavigationActivity has a navigation bar to update, and a null title leaves the
        // current title unchanged.
        if (activity is NavigationActivity) {
            title?.let {
                activity.navigationBar.setTitle(title)
            }
        }
    }

    override fun applyLayout() {
    }

    override fun openProgress(msg: String?) {
        // A null message falls back to a fixed default text, and without an activity no dialog
        // opens.
        val _msg = msg ?: "加载中，请稍候"
        formPage2.activity?.let {
            ProgressDialog.Continue.open(it, _msg)
        }
    }

    override fun closeProgress() {
        ProgressDialog.Continue.close()
    }

    override fun runEvent(eventName: String?, params: Map<*, *>?) {
        if (eventName.isNullOrEmpty()) return

        val formPage2 = this.formPage2
        // The event name becomes the handler ID. Every param entry becomes a MemoryVM, and
        // non-String keys map to "" rather than being dropped.
        val context = EventContext()
        context.handlerID = eventName
        context.addParams(params?.entries?.map {
            MemoryVM((it.key as? String)?:"", it.value)
        })

        formPage2.executeEvent(context, null)
    }

    override fun callEvent(eventKey: String?, params: Map<*, *>?) {
        if (eventKey.isNullOrEmpty()) return
        // Unlike runEvent, entries whose keys are not Strings are dropped here.
        val _params = mutableListOf<MemoryVM>()
        params?.forEach {
            val key = it.key
            if (key is String) {
                _params.add(MemoryVM(key, it.value))
            }
        }

        val spanProbe = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe
        // When traced, listeners receive a map holding trace IDs (plus the span's "pagecode"
        // attribute) and the param list. Otherwise they receive the bare list, so listeners must
        // accept both shapes.
        val data = if (spanProbe != null) {

            // 在 span 添加发送自定义事件
            mutableMapOf(
                "trace" to mutableMapOf(
                    "traceid" to spanProbe.traceId,
                    "parentspanid" to spanProbe.spanId,
                    "fromPageCode" to spanProbe.getAttribute("pagecode")
                ),
                "params" to _params
            ).apply {
                // The span event records the raw incoming map under "bizData", not the converted
                // VMs.
                spanProbe.addEvent("call", mutableMapOf("key" to eventKey, "params" to mapOf("bizData" to params)))
            }
        }else{
            _params
        }
        GlobalObservable.postUpdate(eventKey, data)
    }

    override fun constraintCheck(scopeType: String?): Boolean {
        var check = true
        // Checks stop at the first VM implementing ConstraintCheckProtocol that fails, because the
        // labelled return leaves only the run block. With no such VMs, the result stays true.
        formPage2.dataVMSet.readVM { vms ->
            run outer@{
                vms.forEach {
                    if (it is ConstraintCheckProtocol) {
                        if (!it.constraintCheck(null).isTrue()) {
                            check = false
                            return@outer
                        }
                    }
                }
            }
        }
        return check
    }

    override fun alert(type: String?, msg: String?, titles: Array<String?>?, callback: AlertCallback?) {
        val _type = type ?: "info"
        val activity = formPage2.activity ?: return
        val title = getAlertTitle(_type)
        val _msg = msg ?: "未知信息"
        // A null entry in titles falls back to a default label.
        val _titles = titles?.map { it ?: "确定" } ?: emptyList()
        // The dialog cannot be dismissed by touching outside it or by pressing back, so the user
        // must press a button.
        val alertDialogBuilder = MaterialDialog.Builder(activity).title(title).canceledOnTouchOutside(false).cancelable(false).content(_msg)
        val shadow = hashMapOf<DialogAction, String>()
        if (_titles.isNotEmpty()) {
            // One title sets the positive button. Two titles set negative then positive, and three
            // or more set neutral, negative and positive, ignoring any extra titles. The shadow
            // map lets the callback receive the label: with ["No", "Yes"], pressing positive
            // passes "Yes".
            when (_titles.size) {
                1 -> {
                    alertDialogBuilder.positiveText(_titles[0])
                    shadow[DialogAction.POSITIVE] = _titles[0]
                }
                2 -> {
                    alertDialogBuilder.negativeText(_titles[0])
                    shadow[DialogAction.NEGATIVE] = _titles[0]
                    alertDialogBuilder.positiveText(_titles[1])
                    shadow[DialogAction.POSITIVE] = _titles[1]
                }
                else -> {
                    alertDialogBuilder.neutralText(_titles[0])
                    shadow[DialogAction.NEUTRAL] = _titles[0]
                    alertDialogBuilder.negativeText(_titles[1])
                    shadow[DialogAction.NEGATIVE] = _titles[1]
                    alertDialogBuilder.positiveText(_titles[2])
                    shadow[DialogAction.POSITIVE] = _titles[2]
                }
            }
            alertDialogBuilder.onAny { dialog, which ->
                val clickedTitle = shadow[which]
                callback?.clickedTitle(clickedTitle)
                dialog.dismiss()
            }
        } else {
            // With no titles there is only a confirm button, and no click listener is attached, so
            // the callback is never called.
            alertDialogBuilder.positiveText(R.string.confirm)
        }

        alertDialogBuilder.show()
    }

    private fun getAlertTitle(type: String): String {
        // Each known type maps to a fixed title, and any other type gets the same title as "info".
        return when (type) {
            "info" -> "提示"
            "warning" -> "警告"
            "error" -> "错误"
            else -> "提示"
        }
    }

    /**
     * Records a "link" event with an empty "toPageCode", since only the name is known. Exceptions
     * are printed rather than thrown.
     */
    private fun recordLinkToPageName(imp: PageOperationImp, toPageName: String, params: Map<String, Any?>):SpanProbe? {
        try {
            val spanProbe = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe
            if (spanProbe != null) {
                spanProbe.addEvent("link", mutableMapOf(
                    "params" to params,
                    "toPageCode" to "",
                    "toPageName" to toPageName,
                ))
                return spanProbe
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    private fun recordLinkToPageCode(imp: PageOperationImp, toPageCode: String, params: Map<String, Any?>) {
        try {
            val spanProbe = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe
            if (spanProbe != null) {
                // The target's name comes from the page index's title, or "" when the code has no
                // index entry.
                val toPageName = UIForm.getPageIndex(toPageCode)?.title ?: ""
                spanProbe.addEvent("link", mutableMapOf(
                    "params" to params,
                    "toPageCode" to toPageCode,
                    "toPageName" to toPageName,
                ))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
