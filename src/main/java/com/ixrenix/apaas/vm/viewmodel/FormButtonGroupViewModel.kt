/*
 * Builds a button group view from its item sub-view-models, showing only the items the logged-in
 * account may use, and runs an item's click event through the form callback. viewDidLoad registers
 * this model as listener on the view and on every item view model, then builds the items. A
 * disabled change on any item rebuilds all of them. visibleItems and itemValues are filled
 * together, so a view position indexes both.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupBean
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupItemBean
import com.ixrenix.apaas.widget.view.buttongroup.ButtonGroupItemValue
import com.ixrenix.apaas.widget.view.buttongroup.FormButtonGroupView

class FormButtonGroupViewModel : FormControlViewModel(),
    FormButtonGroupView.OnButtonGroupItemClickListener, FormButtonGroupItemViewModel.OnEnableButtonGroupItemListener {

    private val theModel: FormButtonGroupBean get() = model as FormButtonGroupBean
    private val visibleItems = mutableListOf<FormButtonGroupItemBean>()
    private val itemValues = mutableListOf<ButtonGroupItemValue>()

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButtonGroupView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        if (formViewBehavior !is FormButtonGroupView) return
        formViewBehavior.apply {
            setStyle(theModel.style)
            setViewObservable(this@FormButtonGroupViewModel)
            setButtonGroupItemClickListener(this@FormButtonGroupViewModel)
        }

        subVMs.filterIsInstance<FormButtonGroupItemViewModel>().forEach {
            it.setHiddenButtonGroupItemListener(this)
        }

        refreshVisibleItemView(isEnable = false)
    }

    override fun onButtonGroupItem(buttonGroupItemValue: ButtonGroupItemValue, position: Int) {
        val formViewModelCallback = formViewModelCallback ?: return
       
        // The event is looked up only for a position inside visibleItems whose item value has
        // isEnabled false. Otherwise execEvent still runs, with a null trigger bean.
        val eventTriggerBean = if (position < visibleItems.size && !buttonGroupItemValue.isEnabled) {
            visibleItems[position].getEventWithTrigger("onclicked")
        } else {
            null
        }

        formViewModelCallback.execEvent(EventContext(eventTriggerBean), null)
    }

    override fun onEnableButtonGroupItem(enable: Boolean) {
        refreshVisibleItemView(enable)
    }

    /**
     * The flag applies to every visible item, not just the one that changed, and is combined by OR
     * with each item's own disable expression.
     */
    private fun refreshVisibleItemView(isEnable: Boolean) {
        val itemVMList = subVMs.filterIsInstance<FormButtonGroupItemViewModel>()
        visibleItems.clear()
        itemValues.clear()
        itemVMList.forEach { itemVM ->
            val itemBean = itemVM.theModel
            // An item without functionCode is always shown. Otherwise the account's function codes
            // must contain it, and a missing account or code list hides the item. Example: items A
            // (no code), B (code not held) and C (no code) give visibleItems [A, C], so position 1
            // maps to C.
            val isVisibility = if (itemBean.functionCode.isNullOrBlank()) true else {
                UserInfo.getAccountInfo()?.functionCodes?.contains(itemBean.functionCode) == true
            }
            val disableExpression = parseExpression(itemBean.disable)
            val isEnable = disableExpression || isEnable
            if (!isVisibility) return@forEach
            visibleItems.add(itemBean)
            itemValues.add(ButtonGroupItemValue(itemBean.text, itemBean.icon, isEnable))
        }
        updateView()
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(itemValues))
    }

    /**
     * Returns true only when the checked expression result is "1"; an empty result or any
     * exception gives false.
     */
    private fun parseExpression(disableExpression: String?): Boolean {
        return try {
            val disabled = check(parseLogicExpression(disableExpression))
            if (disabled.isEmpty()) {
                false
            } else {
                "1" == disabled
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
