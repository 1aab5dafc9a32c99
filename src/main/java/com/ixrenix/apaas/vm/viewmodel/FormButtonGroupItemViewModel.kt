/*
 * Wraps one button group item's bean and forwards its "disabled" property to a listener. The
 * owning group registers that listener through setHiddenButtonGroupItemListener so it can rebuild
 * its items.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupItemBean
import com.ixrenix.apaas.widget.view.buttongroup.FormButtonGroupItemView

class FormButtonGroupItemViewModel : FormControlViewModel() {

    private var onEnableButtonGroupItemListener: OnEnableButtonGroupItemListener? = null

    /**
     * Casts the shared model on each access; the group reads text, icon, functionCode and disable
     * from it.
     */
    val theModel get() = model as FormButtonGroupItemBean

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButtonGroupItemView(context)
    }

    override fun setProperty(property: String, value: String?) {
        super.setProperty(property, value)
        // Passes true only when the checked value equals "1", and false for any other value.
        // Nothing happens while no listener is registered.
        when (property) {
            "disabled" -> setEnable("1" == this.check(value))
        }
    }

    private fun setEnable(enable: Boolean) {
        onEnableButtonGroupItemListener?.onEnableButtonGroupItem(enable)
    }

    interface OnEnableButtonGroupItemListener {
        fun onEnableButtonGroupItem(enable: Boolean)
    }

    fun setHiddenButtonGroupItemListener(onEnableButtonGroupItemListener: OnEnableButtonGroupItemListener) {
        this.onEnableButtonGroupItemListener = onEnableButtonGroupItemListener
    }
}
