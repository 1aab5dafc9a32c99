/*
 * Gives scripts read and write access to one control's code, value and properties by name. Values
 * go through the first FCControlProtocol ViewVM with that name, read inside readVM and written
 * inside writeVM, and FCGetter/FCSetter are passed along to it. Properties go through the first
 * ViewVM for the name when it is a FormViewModel. All three getters fall back to an empty string
 * when no control matches, so callers never receive null.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVMForName
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation

/**
 * desc   : 界面操作-控件
 */
internal interface CtrlOperationImp : BaseOperation, CtrlOperation {

    override fun callControlTriggerEvent(ctrlName: String?, triggerName: String?) {

    }

    override fun getCtrlCode(ctrlName: String): String {
        // Looks the control up in unsafeStore directly, outside any readVM block; a missing
        // control or a null code gives an empty string.
        val ctrlViewVM = formPage2.dataVMSet.unsafeStore.firstViewVMForName(ctrlName)
        return ctrlViewVM?.code ?: ""
    }

    override fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any {
        return formPage2.dataVMSet.readVM {
            val controlProtocol = it.firstOrNull { vm -> vm is FCControlProtocol && vm is ViewVM && vm.name == ctrlName } as? FCControlProtocol
            // Gives an empty string when no control matches or when it returns null; the outer
            // elvis covers a null result from readVM itself.
            return@readVM controlProtocol?.fetchControlValue(getter) ?: ""
        } ?: ""
    }

    override fun getProperty(ctrlName: String, propertyName: String): String {
        return formPage2.dataVMSet.readVM {
            val vm = it.firstViewVMForName(ctrlName)
            // Only a FormViewModel exposes properties; any other view model, or none, ends as an
            // empty string.
            return@readVM (vm as? FormViewModel)?.getProperty(propertyName)
        } ?: ""
    }

    override fun setCtrlProperty(ctrlName: String, property: String, value: String) {
        formPage2.dataVMSet.readVM {
            // Same lookup as getProperty; a control that is not a FormViewModel is skipped without
            // notice.
            val vm = it.firstViewVMForName(ctrlName)
            (vm as? FormViewModel)?.setProperty(property, value)
        }
    }

    override fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?) {
        // Value changes run inside writeVM, while setCtrlProperty uses readVM.
        formPage2.dataVMSet.writeVM {
            val controlProtocol = it.firstOrNull { vm -> vm is FCControlProtocol && vm is ViewVM && vm.name == ctrlName } as? FCControlProtocol
            controlProtocol?.updateControlValue(value, setter)
        }
    }
}
