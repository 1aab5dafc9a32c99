/*
 * Picker options: clearing them, or replacing them from option maps with a nullable setter whose
 * rules map keys to properties.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

interface PickerCtrlOperation {
    fun clearOptions(pickerCtrlName: String)
    fun setPickerCtrlOptions(pickerCtrlName: String, options: Array<Map<Any, Any>>?, setter: FCPickerControlOptionSetter?)
}
