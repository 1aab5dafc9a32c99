/*
 * Declares the contract for reading and changing an array container control: counting sections and
 * rows, reading and setting row values and check state, and inserting, updating, moving and
 * deleting rows or sections. Most row methods address a row by an index-path map, while delete and
 * updateRows take plain integer indexes. Methods that write row data can take an
 * FCArrayControlValueSetter. Several reads return Any or Any?, so callers must check the runtime
 * type of the result.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

/*
 * 数组容器操作
 */
interface ArrayCtrlOperation {
    /**
     * The section argument is untyped and the count comes back as Any rather than Int, unlike
     * getSectionNumber.
     */
    fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any
    fun getRowNumber(ctrlName: String): Any
    fun getSectionNumber(arrayCtrlName: String): Int
    fun getAllRowsIndexPath(arrayName: String): Any?
    fun getCheckedNumber(arrayCtrlName: String): Int
    /**
     * Returns a nullable map, so callers must handle the case where no focus row index path is
     * given back.
     */
    fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<*, *>?
    fun getCheckedRowsIndexPath(ctrlName: String): Any?
    fun getModifiedRowsIndexPath(ctrlName: String): Any?
    fun getArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?): Any
    /**
     * Addresses row data by key, whereas setArrayRowControlValue addresses a control in the row by
     * name.
     */
    fun setArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any>?, key: String?, value: Any?)
    fun setArrayRowPickerControlValue(arrayCtrlName: String, indexPath: Map<Any, Any>?, ctrlName: String?, options: Array<Map<Any, Any>>?, setter: FCPickerControlOptionSetter?)
    fun setArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any>?, ctrlName: String?, newValue: Any?)
    fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean)
    fun isArrayRowPickerControl(arrayCtrlName: String, indexPath: Map<Any, Any>?, ctrlName: String?): Boolean
    fun getArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any>?, key: String?): Any?
    fun getArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any>?, ctrlName: String?, getter: FCControlValueGetter?): Any?
    fun getArrayRowValues(arrayCtrlName: String, indexPath: Map<*, *>?, keys: List<String>?): Map<*, *>?
    fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any
    fun reloadRows(ctrlName: String, rowsData: Array<Map<Any, Any>>?, indexPath: List<Map<Any, Any>>?, setter: FCArrayControlValueSetter?): Boolean
    /**
     * Unlike the other index-path parameters, these are typed as String-to-Int maps.
     */
    fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<String, Int>>?): Boolean
    /**
     * Takes flat integer indexes rather than index-path maps.
     */
    fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean
    fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any>?): Boolean
    fun updateList(arrayCtrlName: String, rowsData: Array<Map<Any, Any>>?, setter: FCArrayControlValueSetter?)
    fun setProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)
    fun setRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?)
    fun setHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?)
    /**
     * The scope argument is passed next to a getter that also carries its own scope field.
     */
    fun getArrayContainerData(arrayCtrlName: String, getter: FCArrayControlValueGetter?, scope: String?, isExhaustive: Boolean): List<*>
    fun sameCheck(arrayCtrlName: String, checkData: Array<Map<Any, Any>>?, keys: List<Any>?, rule: String?): Any
    fun insertRows(ctrlName: String, rowsData: Array<Map<Any, Any>>?, indexPath: Map<Any, Any>?, setter: FCArrayControlValueSetter?): Boolean
    fun updateRows(arrayCtrlName: String?, rowsData: Array<Map<Any, Any>>?, indexes: IntArray?, setter: FCArrayControlValueSetter?): Boolean
    fun insertSections(ctrlName: String, rowsData: Array<Map<Any, Any>>?, sectionIndex: Int, setter: FCArrayControlValueSetter?): Boolean
    fun appendData(arrayCtrlName: String, jsonArray: Array<Map<Any, Any>>?, position: String?, setter: FCArrayControlValueSetter?)
    fun moveRow(name: String?, fromIndexPath: Map<Any, Any>?, toIndexPath: Map<Any, Any>?): Boolean
}
