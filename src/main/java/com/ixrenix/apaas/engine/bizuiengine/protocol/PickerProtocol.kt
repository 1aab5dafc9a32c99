/*
 * Lets picker controls receive option lists: implementers supply updateOption2, and the
 * convertOption helpers turn raw data into option maps.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

interface PickerProtocol {
    fun clearOptions(){

    }

    fun updateOption2(setterMixture: SetterMixture?,values: UpdateValue?)

    fun convertOption(values: Any?): List<Map<String, Any?>>{
        return when (values) {
            //数据为list
            is List<*> -> {
                // Elements that are not maps become empty maps, so the result keeps the input's
                // size.
                values.map { it as? Map<String, Any?> ?: mapOf() }
            }
            //数据为数组
            is Array<*> -> {
                values.map { it as? Map<String, Any?> ?: mapOf() }
            }
            else -> listOf()
        }
    }

    fun convertOption(setterMixture: SetterMixture?, values: UpdateValue?
    ): List<Map<String, Any?>>{
        if (values != null && values.dataIsMap()) {
            // Map data is first unwrapped by the setter's keyName.
            val listV = values.convertToMap()?.get(setterMixture?.keyName)
            return convertOption(listV)
        }
        return convertOption(values?.convertToList())

    }

}
