/*
 * Lets script code clear or replace the option list of a picker control on formPage2. Both methods
 * search the page's dataVMSet inside readVM for the first view model that is both a PickerProtocol
 * and a ViewVM named pickerCtrlName. If no such control exists, the request is dropped without
 * error.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation

/**
 *
 * 选择器控件操作接口
 *
 */
internal interface PickerCtrlOperationImp : BaseOperation, PickerCtrlOperation {

    /**
     *
     * 清空选择控件的选择项
     *
     * @param pickerCtrlName 控件唯一标识
     */
    override fun clearOptions(pickerCtrlName: String) {
        // clearOptions runs only on the first matching picker; if the name is unknown, nothing
        // happens and no error is raised.
        formPage2.dataVMSet.readVM {
            val field = it.find { dataVM ->
                dataVM is PickerProtocol && dataVM is ViewVM && dataVM.name == pickerCtrlName
            } as PickerProtocol?
            field?.clearOptions()
        }
    }

    /**
     *
     * 设置选择控件的选择项
     *
     * @param pickerCtrlName 控件唯一标识
     * @param options 新的选择项
     * @param setter 设置器：[FCPickerControlOptionSetter]，可为null
     */
    override fun setPickerCtrlOptions(
        pickerCtrlName: String,
        options: Array<Map<Any, Any>>?,
        setter: FCPickerControlOptionSetter?
    ) {
        // The setter is wrapped in SetterMixture only when one is supplied, so updateOption2 can
        // receive null for it.
        formPage2.dataVMSet.readVM {
            val setterMix = setter?.let { optionSetter ->
                SetterMixture(optionSetter)
            }
            // options is wrapped in UpdateValue even when it is null, so the picker itself decides
            // what a null option array means.
            val field = it.find { dataVM ->
                dataVM is PickerProtocol && dataVM is ViewVM && dataVM.name == pickerCtrlName
            } as PickerProtocol?
            field?.updateOption2(setterMix, UpdateValue(options))
        }
    }
}
