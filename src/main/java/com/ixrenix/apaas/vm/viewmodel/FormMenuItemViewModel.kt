/*
 * View model for a single menu entry. It creates a FormMenuItemView and exposes its
 * FormMenuItemBean. After each hidden-state change it notifies the listener that the parent menu
 * registers.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.model.widget.FormMenuItemBean
import com.ixrenix.apaas.widget.view.menu.FormMenuItemView

class FormMenuItemViewModel(): FormControlViewModel() {

    public override fun clone(): Any {
        return super.clone()
    }

    val theModel: FormMenuItemBean
        get() = model as FormMenuItemBean

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormMenuItemView(context)
    }

    interface OnHiddenMenuItemVMListener {
        fun onHiddenItem()
    }

    var onHiddenMenuItemVMListener: OnHiddenMenuItemVMListener? = null

    override fun setHidden(hidden: String) {
        super.setHidden(hidden)

        // Notified after super so the listener already sees the updated isHidden value.
        onHiddenMenuItemVMListener?.onHiddenItem()
    }
}
