/*
 * Control operations that scripts reach by control name: firing a trigger, reading the code, value
 * or a property, and writing a property or value. The optional getter and setter options narrow
 * which part of the value is meant.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

interface CtrlOperation {
    fun callControlTriggerEvent(ctrlName: String?, triggerName: String?)
    fun getCtrlCode(ctrlName: String): String
    fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any?
    fun getProperty(ctrlName: String, propertyName: String): String
    fun setCtrlProperty(ctrlName: String, property: String, value: String)
    fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?)
}
