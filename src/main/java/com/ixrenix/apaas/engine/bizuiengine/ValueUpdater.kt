/*
 * Writes incoming values into a form's view models. updateSettersValue handles each setter in one
 * of two ways. With a control code, it updates the matching view VM, or else offers the setter to
 * each complex-value VM until one accepts. Without a control code, it takes the map stored under
 * the setter's key, or the first element of a list or array, and passes it to
 * updatePropertiesValue. That method sets a simple-value view VM, or else falls back to a memory
 * VM; any MemoryVMs it creates are returned and are never added to vms. updateRawValue separately
 * pushes a raw value to the control named by the event context.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.RawValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

/**
 * Description:值更新工具类
 */
object ValueUpdater {
    /**
     * Description:基于SetterMixture 更新单个控件值
     */
    fun updateSetterValue(
        formID: String,
        vms: Array<DataVM>,
        setter: SetterMixture,
        values: Map<String, Any?>
    ): List<DataVM> {
        // Wraps the single setter in a list, so the result is only the MemoryVMs created for this
        // setter.
        return updateSettersValue(formID, vms, listOf(setter), values)
    }

    /**
     * Description:更新原始值控件的值
     */
    fun updateRawValue(
        eventContext: EventContext,
        vms: Array<DataVM>,
        values: Any?
    ) {
        val rawValueCtrlCode = eventContext.rawValueCtrlCode
        // With no raw-value control code in the event context, nothing is updated.
        if (rawValueCtrlCode.isNullOrEmpty()) {
            return
        }
        val vm = vms.firstViewVM(rawValueCtrlCode)
        // A matched control that does not implement RawValueProtocol is skipped without error.
        if (vm is RawValueProtocol) {
            vm.updateRawValue(values)
        }
    }

    /**
     * Description:基于List<SetterMixture> 更新多个控件值,返回新增的控件
     */
    fun updateSettersValue(
        formID: String,
        vms: Array<DataVM>,
        setters: List<SetterMixture>,
        values: Map<String, Any?>
    ): List<DataVM> {
        // Collects only newly created MemoryVMs; VMs updated in place are not included.
        val changedNodes = mutableListOf<DataVM>()
        for (setter in setters) {
            val ctrlCode = setter.ctrlCode
            val keyName = setter.keyName
            if (ctrlCode.isNotEmpty()) {
                // 有控件编码
                val vm = vms.firstViewVM(ctrlCode)
                // The complex-value check comes first, so a VM implementing both protocols is
                // updated as complex and never as a picker.
                if (vm is ComplexValueProtocol) {
                    vm.updateValue(UpdateValue(values), setter)
                } else if (vm is PickerProtocol) {
                    vm.updateOption2(setter, UpdateValue(values))
                } else {
                    // 遍历其他VM
                    for (vm1 in vms) {
                        // Stops at the first VM that accepts the inner control; if none accepts,
                        // this setter has no effect.
                        if (vm1 is ComplexValueProtocol &&
                            vm1.acceptInnerCtrl(ctrlCode, setter, values)
                        ) {
                            break
                        }
                    }
                }
            } else {
                // 无控件
                if (values[keyName] is Map<*, *>) {
                    // Generic types are erased, so this cast succeeds for any Map; only the outer
                    // type is actually checked.
                    val map = values[keyName] as? Map<String, Any?>
                    if (null != map) {
                        changedNodes.addAll(updatePropertiesValue(formID, vms, setter.properties, map))
                    }
                } else if (values[keyName] is List<*>) {
                    val list = values[keyName] as? List<Map<String, Any?>>
                    if (null != list) {
                        // Only the first element is used: a list of three maps updates properties
                        // from the first map alone, and an empty list updates nothing.
                        val fMap = list.firstOrNull()
                        if (null != fMap) {
                            changedNodes.addAll(
                                updatePropertiesValue(formID, vms, setter.properties, fMap)
                            )
                        }
                    }
                } else if (values[keyName] is Array<*>) {
                    val array = values[keyName] as? Array<Map<String, Any?>>
                    if (null != array) {
                        // Same rule as the list case: only the first map in the array is applied.
                        val fMap = array.firstOrNull()
                        if (null != fMap) {
                            changedNodes.addAll(
                                updatePropertiesValue(formID, vms, setter.properties, fMap)
                            )
                        }
                    }
                }
            }
        }
        return changedNodes
    }

    /**
     * Description:根据setter properties更新控件值
     */
    fun updatePropertiesValue(
        formID: String,
        vms: Array<DataVM>,
        properties: List<SetterPropertyMixture>,
        data: Map<String, Any?>
    ): List<DataVM> {
        // Converts the array to a list and delegates to the List overload, so both overloads
        // behave the same.
        return updatePropertiesValue(formID, vms.toList(), properties, data)
    }

    /**
     * Description:根据setter properties更新控件值
     */
    fun updatePropertiesValue(
        formID: String,
        vms: List<DataVM>,
        properties: List<SetterPropertyMixture>,
        data: Map<String, Any?>
    ): List<DataVM> {
        val changedNodes = mutableListOf<DataVM>()
        for (property in properties) {
            val keyName = property.keyName
            val ctrlCode = property.ctrlCode
            val alise = property.alise
            // Keys missing from data are skipped, but a key present with a null value is still
            // written as null.
            if (!data.containsKey(keyName)) {
                continue
            }
            val propertyValue = data[keyName]
            var hasSet = false
            if (ctrlCode.isNotEmpty()) {
                // A VM must implement both protocols and have an equal code to match; the first
                // match wins.
                val vm = vms.firstOrNull { it is SimpleValueProtocol && it is ViewVM && it.code == ctrlCode }
                val vmVP = vm as? SimpleValueProtocol
                if (vmVP != null) {
                    vmVP.updateValue(propertyValue, property)
                    hasSet = true
                }
            }
            // Falls back to memory storage when there is no control code or no matching
            // simple-value control.
            if (!hasSet) {
                var memoryKey = keyName
                // The alias takes precedence: keyName "amount" with alias "total" is stored under
                // "total".
                if (alise.isNotEmpty()) {
                    memoryKey = alise
                }
                val vm = vms.firstMemoryVM(memoryKey)
                if (null != vm) {
                    vm.updateValue(propertyValue)
                } else {
                    // vms is not modified here, so two properties sharing a memoryKey in one call
                    // each create a separate MemoryVM; the caller must register the returned
                    // nodes.
                    changedNodes.add(MemoryVM(memoryKey, propertyValue))
                }
            }
        }
        return changedNodes
    }
}
