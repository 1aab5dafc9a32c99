/*
 * View model for a menu whose entries are child FormMenuItemViewModel instances. On load it
 * becomes the view's click listener and the hidden-state listener of each child, then builds the
 * list of visible entries. The same rebuild runs whenever a child changes its hidden state. A
 * click index from the view maps back to the bean at that position, whose "onclicked" event is run
 * through the form callback.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.CountDownTimer
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.model.widget.FormMenuBean
import com.ixrenix.apaas.vm.model.widget.FormMenuItemBean
import com.ixrenix.apaas.widget.view.menu.FormMenuView
import com.ixrenix.apaas.widget.view.menu.MenuItemValue

class FormMenuViewModel(): FormControlViewModel(), FormMenuView.OnMenuItemClickListener
    , FormMenuItemViewModel.OnHiddenMenuItemVMListener {

    public override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel() : FormMenuBean {
        return model as FormMenuBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormMenuView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val formMenuView = formViewBehavior as FormMenuView
        formMenuView.setViewObservable(this)
        formMenuView.onMenuItemClickListener = this

        val itemVMs = subVMs.filterIsInstance<FormMenuItemViewModel>()
        for (itemVM in itemVMs) {
            itemVM.onHiddenMenuItemVMListener = this
        }

        refreshVisibleView(formMenuView)
    }

    private var timer:CountDownTimer? = null
    // visibleItems and itemValues are filled in the same loop, so they always have the same size
    // and order.
    private var visibleItems: MutableList<FormMenuItemBean> = mutableListOf()
    private var itemValues: MutableList<MenuItemValue> = mutableListOf()

    private var isClickAble = true
    private fun refreshVisibleView(formMenuView: FormMenuView) {
        val itemVMs = subVMs.filterIsInstance<FormMenuItemViewModel>()

        visibleItems.clear()
        itemValues.clear()

        for (itemVM in itemVMs) {
            val itemBean = itemVM.theModel
            val functionCode = itemBean.functionCode

            // A blank function code shows the item to everyone. Otherwise the account must list
            // that code, and with no account the item is left out.
            val isHasFunctionCode = if (functionCode.isNullOrBlank()) {
                true
            } else {
                val codes = UserInfo.accountInfo?.functionCodes
                codes?.contains(functionCode) ?: false

            }

            if (isHasFunctionCode && !itemVM.isHidden) {
                visibleItems.add(itemBean)

                val icon = itemBean.icon
                val text = itemBean.text
                val debounceInterval = itemBean.debounceInterval //点击去抖时间
                val adapterItem =  MenuItemValue(icon, text, debounceInterval)
                itemValues.add(adapterItem)
            }
        }

        // Zero or one visible item uses INDIVIDUAL mode, and two or more use POP. For example,
        // three items with one hidden gives two, so POP.
        if (visibleItems.size <= 1) {
            formMenuView.displayMode = FormMenuView.MenuItemDisplay.INDIVIDUAL
        } else {
            formMenuView.displayMode = FormMenuView.MenuItemDisplay.POP
        }

        updateView()
    }
    private fun updateView() {
        behavior?.refresh(FormViewData(itemValues))
    }

    override fun onClickMenuItem(menuItemV: MenuItemValue, index: Int) {
        if (formViewModelCallback == null) return

        // An item without an "onclicked" event ends the click here. An index past the visible list
        // passes a null trigger on instead.
        val eventWithTrigger: EventTriggerBean? = if (index < visibleItems.size) {
            visibleItems[index].getEventWithTrigger("onclicked") ?: return
        } else {
            null
        }

        formViewModelCallback?.execEvent(EventContext(eventWithTrigger), null)

    }

    // Rebuilds the visible entries when a child hides itself. Nothing happens before the view
    // exists or if it is not a FormMenuView.
    override fun onHiddenItem() {
        val behavior = behavior ?: return
        if (behavior.view is FormMenuView) {
            refreshVisibleView(behavior.view as FormMenuView)
        }
    }

}
