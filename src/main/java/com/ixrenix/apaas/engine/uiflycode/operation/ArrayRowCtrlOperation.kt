/*
 * Per-row state of a control inside an array control, addressed by control name, array control
 * name and an indexPath: reading hidden or readonly, and setting readonly, required, hidden or any
 * named property. Only the hidden getter types indexPath as a map; the other methods take it
 * untyped.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface ArrayRowCtrlOperation {
    fun getArrayRowCtrlHidden(ctrlName: String?, arrayCtrlName: String?, indexPath: Map<*, *>?): Boolean
    fun getArrayRowCtrlReadonly(ctrlName: String?, arrayCtrlName: String?, indexPath: Any?): Boolean
    fun setArrayRowCtrlReadonly(isReadonly: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)
    fun setArrayRowCtrlRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)
    fun setArrayRowsCtrlHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)
    fun setArrayRowsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)
}
