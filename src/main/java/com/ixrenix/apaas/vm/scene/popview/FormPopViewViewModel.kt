/*
 * Serves as the view model for a pop-up form. It copies confirm and reset settings from its bean,
 * builds a form layout, and fires the popup's open, close and confirm events. Closing the dialog
 * is handed to whatever ClosePopViewListener the host sets.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.vm.scene.popview.bean.FormPopViewBean
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.layout.FormLayout

class FormPopViewViewModel:FormControlViewModel() {

    var confirmTitle: String? = null
    var needConfirm: String? = null
    var resetWhenOpen: String? = null

    /**
     * Widens clone to public; the copy itself comes from the superclass.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        (model as FormPopViewBean).also {
            needConfirm = it.needConfirm
            confirmTitle = it.confirmTitle
            resetWhenOpen = it.resetWhenOpen
            //弹窗默认填充
            it.setFlex("1")
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormLayout(context).also {
            it.setMode(mode)
        }
    }

    /**
     * 执行打开弹窗回调Event
     */
    fun execOnOpen() {
        execEvent2(getEvent("onopen"))
    }

    /**
     * 执行关闭弹窗回调Event
     */
    fun execOnClose(onComplete: EventCompletionCallback):Boolean {

        // Returns true only when an onclose event exists with a non-blank handler, and only then
        // is onComplete passed on through delegation.
        return getEvent("onclose")?.let {
            if (!it.handler.isNullOrBlank()) {
                execEvent2(it, object : EventCompletionCallback by onComplete {})
                return@let true
            }
            return@let false
        } ?: false
    }

    /**
     * 执行弹窗提交回调Event
     */
    fun execOnConfirm(onComplete: EventCompletionCallback):Boolean {

        // Follows the same rule as execOnClose, applied to the onconfirm event.
        return getEvent("onconfirm")?.let {
            if (!it.handler.isNullOrBlank()) {
                execEvent2(it, object : EventCompletionCallback by onComplete {})
                return@let true
            }
            return@let false
        } ?: false
    }

    /**
     * 通知监听者关闭弹窗
     */
    fun execClosePopView() {
        // Does nothing when no listener has been set.
        closePopViewListener?.dismissDialog()
    }

    var closePopViewListener: ClosePopViewListener? = null

    interface ClosePopViewListener {
        fun dismissDialog()
    }

}
