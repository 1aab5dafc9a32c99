/*
 * Forwards script calls on array (list) controls to view models held in the form page's dataVMSet.
 * Each method runs inside readVM and looks for the first entry that is both a ViewVM and either an
 * ArrayControlFCProtocol (whole-list work: sections, counts, inserts, deletes, reloads) or an
 * ArrayRowControlFCProtocol (per-row cells, values, checked state, properties) with a matching
 * name, then delegates to it. When nothing matches, each method returns a fixed fallback such as
 * an empty list, null, false or 0, or does nothing. setRequired and setHidden go through
 * setProperty, while delete and appendData build section-0 index paths with string values before
 * delegating.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation

//todo 完善错误信息
interface ArrayCtrlOperationImp: ArrayCtrlOperation, BaseOperation {
    /**
     * Passes getter, scope and isExhaustive unchanged to the matched control. An unmatched name
     * gives a fresh empty ArrayList, and a null from readVM is also replaced by an empty list, so
     * this never returns null.
     */
    override fun getArrayContainerData(
        arrayCtrlName: String,
        getter: FCArrayControlValueGetter?,
        scope: String?,
        isExhaustive: Boolean
    ): List<*> {
        // find keeps the first view model that passes both type checks and has an equal name, so
        // later entries with a duplicate name are never reached.
        return formPage2.dataVMSet.readVM<List<*>?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM ArrayList<Any>()

            viewVM.getArrayControlData(
                getter,
                scope,
                isExhaustive
            )
        } ?: arrayListOf<Any>()
    }

    /**
     * No ?: fallback follows readVM, so a null result can mean either that no control matched or
     * that the control itself returned null.
     */
    override fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<*, *>? {
        return formPage2.dataVMSet.readVM<Map<*, *>?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getFocusRowIndexPath()
        }
    }

    /**
     * The search here is for ArrayRowControlFCProtocol, not ArrayControlFCProtocol, so a name that
     * only a whole-list control carries leaves this call doing nothing. The options go to the
     * picker cell named ctrlName in the row at indexPath, and no result is reported back.
     */
    override fun setArrayRowPickerControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        options: Array<Map<Any, Any>>?,
        setter: FCPickerControlOptionSetter?
    ) {
        // readVM is used for this write as well, and its return value is thrown away.
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM
            viewVM.setArrayRowPickerControlValueByName(
                indexPath,
                ctrlName,
                options,
                setter
            )
        }
    }

    /**
     * Sets a plain value on the cell named ctrlName in the row at indexPath. An unmatched array
     * name makes the call do nothing.
     */
    override fun setArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        newValue: Any?
    ) {
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM

            viewVM.setArrayRowControlValueByName(
                indexPath,
                ctrlName,
                newValue
            )
        }
    }

    /**
     * Gives null when no row-capable control matches; otherwise returns whatever the view model
     * reads through the optional getter.
     */
    override fun getArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        getter: FCControlValueGetter?
    ): Any? {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM null

            viewVM.getArrayRowControlValueByName(
                indexPath,
                ctrlName,
                getter
            )
        }
    }

    /**
     * Gives false both when no control matches and when readVM itself yields null.
     */
    override fun isArrayRowPickerControl(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?
    ): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM false

            viewVM.isArrayRowPickerControl(
                indexPath,
                ctrlName
            )
        } ?: false
    }

    /**
     * The index paths come back untyped as the view model produced them, or null for an unknown
     * name.
     */
    override fun getAllRowsIndexPath(arrayName: String): Any? {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayName
            } as ArrayControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getAllRowsIndexPath()
        }
    }

    /**
     * Gives false for an unknown name; otherwise the view model's own success flag is returned.
     */
    override fun insertSections(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        sectionIndex: Int,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM false

            return@readVM viewVM.insertSections(
                rowsData, sectionIndex, setter
            )
        } ?: false
    }

    /**
     * sectionIndexes are passed through without checking; an unknown name gives false.
     */
    override fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any>?): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM false

            return@readVM viewVM.deleteSections(
                sectionIndexes
            )
        } ?: false
    }

    /**
     * rowsData and indexPath are handed over as a pair, and matching them up is left to the view
     * model.
     */
    override fun reloadRows(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        indexPath: List<Map<Any, Any>>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM false

            return@readVM viewVM.reloadRows(
                rowsData, indexPath, setter
            )
        } ?: false
    }

    /**
     * A null name returns false before any lookup takes place. Inside the block, an unmatched name
     * yields null, which the ?: then turns into false.
     */
    override fun moveRow(
        name: String?,
        fromIndexPath: Map<Any, Any>?,
        toIndexPath: Map<Any, Any>?
    ): Boolean {
        if (name != null) {
            return formPage2.dataVMSet.readVM<Boolean?> {
                val viewVM = it.find { view ->
                    view is ArrayControlFCProtocol
                            && view is ViewVM
                            && view.name == name
                } as ArrayControlFCProtocol? ?: return@readVM null

                return@readVM viewVM.moveRow(fromIndexPath, toIndexPath)
            } ?: false
        }
        // Reports failure when no name was given
        return false
    }

    /**
     * Counts default to 0 when the control is missing.
     */
    override fun getSectionNumber(arrayCtrlName: String): Int {
        return formPage2.dataVMSet.readVM<Int> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM 0

            return@readVM viewVM.getSectionNumber()
        } ?: 0
    }

    /**
     * The section argument is passed unchanged; the result type is Any, so the caller gets
     * whatever type the view model returns, or the Int 0 as a fallback.
     */
    override fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM 0

            return@readVM viewVM.getRowNumberInSection(section)
        } ?: 0
    }

    /**
     * Same fallback as the other counts: 0 for an unknown control name.
     */
    override fun getRowNumber(ctrlName: String): Any {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM 0

            return@readVM viewVM.getRowNumber()
        } ?: 0
    }

    /**
     * Counts checked rows; gives 0 when no control matches.
     */
    override fun getCheckedNumber(arrayCtrlName: String): Int {
        return formPage2.dataVMSet.readVM<Int> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM 0

            return@readVM viewVM.getCheckedNumber()
        } ?: 0
    }

    /**
     * Gives null for an unknown name; there is no ?: fallback here.
     */
    override fun getCheckedRowsIndexPath(ctrlName: String): Any? {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getCheckedRowsIndexPath()
        }
    }

    /**
     * Like the checked-rows lookup, an unknown name gives null.
     */
    override fun getModifiedRowsIndexPath(ctrlName: String): Any? {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getModifiedRowsIndexPath()
        }
    }

    /**
     * This method alone matches any FCControlProtocol view model, not only array ones. An
     * unmatched name returns null from the block, which ?: turns into 0, so the caller gets the
     * number 0 rather than null.
     */
    override fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is FCControlProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as FCControlProtocol? ?: return@readVM null

            return@readVM viewVM.fetchControlValue(arrayCtrlGetter)
        } ?: 0
    }

    /**
     * Writes value under key in the row data at indexPath, as opposed to setting a named cell
     * control.
     */
    override fun setArrayRowValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        key: String?,
        value: Any?
    ) {
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM

            viewVM.setArrayRowValue(
                indexPath, key, value
            )
        }
    }

    /**
     * Reads one key from the row data at indexPath, or gives null when no control matches.
     */
    override fun getArrayRowValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        key: String?
    ): Any? {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getArrayRowValue(
                indexPath, key
            )
        }
    }

    /**
     * Returns the values for the listed keys in one map, or null for an unknown control.
     */
    override fun getArrayRowValues(
        arrayCtrlName: String,
        indexPath: Map<*, *>?,
        keys: List<String>?
    ): Map<*, *>? {
        return formPage2.dataVMSet.readVM<Map<*, *>?> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM null

            return@readVM viewVM.getArrayRowValues(
                indexPath, keys
            )
        }
    }

    /**
     * Generic type arguments are erased at runtime, so the as? cast only checks that indexPath is
     * a Map. For example, {"row": "2"} still passes, while a List becomes null before it reaches
     * the view model. A missing control gives false.
     */
    override fun getArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?): Any {
        return formPage2.dataVMSet.readVM<Any?> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM false

            return@readVM viewVM.getArrayRowIsChecked(indexPath as? Map<String, Int>)
        } ?: false

    }

    /**
     * Unlike the getter, indexPath is handed over without any cast.
     */
    override fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean) {
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM

            viewVM.setArrayRowIsChecked(indexPath, isChecked)
        }
    }

    /**
     * A null arrayCtrlName makes the call do nothing. For example, true becomes "1", while false
     * and null both become "0", written under the property name "required".
     */
    override fun setRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String?,
        indexPath: Any?
    ) {
        if (arrayCtrlName != null) {
            setProperty(if (isRequired == true) "1" else "0", "required", ctrlName, arrayCtrlName, indexPath)
        }
    }

    /**
     * Same mapping as setRequired, but under the property name "hidden".
     */
    override fun setHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String?,
        indexPath: Any?
    ) {
        if (arrayCtrlName != null) {
            setProperty(if (isHidden == true) "1" else "0", "hidden", ctrlName, arrayCtrlName, indexPath)
        }
    }

    /**
     * Deletes rows by plain row numbers, which are turned into index-path maps that all point at
     * section 0.
     */
    override fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            if (viewVM == null){
                return@readVM false
            }else{
                // Row indexes are passed as strings, all in section 0
                val mapList = ArrayList<Map<String, String>>()
                // indexes must not be null once a control has matched, since !! throws
                // NullPointerException at that point.
                indexes!!.forEach { rowIndex ->
                    val map = HashMap<String, String>()
                    // For example, indexes [3, 5] become [{row: "3", section: "0"}, {row: "5",
                    // section: "0"}]. The values are strings here, whereas deleteRows receives
                    // maps typed with Int values.
                    map["row"] = rowIndex.toString()
                    map["section"] = "0"
                    mapList.add(map)
                }
                // The cast only widens the static type; generics are erased, so nothing is checked
                // at runtime.
                return@readVM viewVM.deleteRows(mapList as List<Map<*, *>>)
            }
        } ?: false
    }

    /**
     * The index paths are forwarded unchanged, and false is returned for an unknown control.
     */
    override fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<String, Int>>?): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM false

            return@readVM viewVM.deleteRows(indexPaths)
        } ?: false
    }

    /**
     * The result of insertRows is computed inside readVM but not returned, so callers cannot tell
     * whether the insert succeeded.
     */
    override fun appendData(
        arrayCtrlName: String,
        jsonArray: Array<Map<Any, Any>>?,
        position: String?,
        setter: FCArrayControlValueSetter?
    ) {
        formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM false

            // getRowNumber is typed Any, so this cast throws ClassCastException if the view model
            // returns anything other than an Int.
            var row = viewVM.getRowNumber() as Int
            // "head" inserts before the first row, anything else appends after the last one
            val indexPath = HashMap<Any, Any>()
            if (position == "head"){
                indexPath["row"] = "0"
                indexPath["section"] = "0"
            }else{
                // For example, with 4 existing rows the path becomes row "4", section "0", one
                // index past the last row, which is 3.
                indexPath["row"] = row.toString()
                indexPath["section"] = "0"
            }
            viewVM.insertRows(
                jsonArray,
                indexPath,
                setter
            )
        }
    }

    /**
     * Used directly and also by setRequired and setHidden. The value and property name are both
     * passed as strings. indexPath goes through the same erased as? Map cast as in
     * getArrayRowIsChecked, so anything that is not a Map reaches the view model as null.
     */
    override fun setProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayRowControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayRowControlFCProtocol? ?: return@readVM

            viewVM.setArrayRowCtrlProperty(newValue, propertyName, indexPath as? Map<String, Int>, ctrlName)
        }
    }

    /**
     * Unlike appendData, the caller supplies the index path and gets the success flag back, or
     * false for an unknown name.
     */
    override fun insertRows(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        indexPath: Map<Any, Any>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == ctrlName
            } as ArrayControlFCProtocol? ?: return@readVM false


            return@readVM viewVM.insertRows(
                rowsData,
                indexPath,
                setter
            )

        } ?: false
    }

    /**
     * A null name returns false before readVM is entered; otherwise this behaves like the other
     * list mutations.
     */
    override fun updateRows(
        arrayCtrlName: String?,
        rowsData: Array<Map<Any, Any>>?,
        indexes: IntArray?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        if (arrayCtrlName == null) return false

        return formPage2.dataVMSet.readVM<Boolean> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM false


            return@readVM viewVM.updateRowsData(
                rowsData,
                indexes,
                setter
            )
        } ?: false
    }

    /**
     * The whole list is replaced through the view model's updateList. An unmatched name does
     * nothing and nothing is returned.
     */
    override fun updateList(
        arrayCtrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        setter: FCArrayControlValueSetter?
    ) {
        formPage2.dataVMSet.readVM<Unit> {
            val viewVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM


            viewVM.updateList(
                rowsData,
                setter
            )
        }
    }

    /**
     * checkData, keys and rule are forwarded unchanged. When no control matches, the block yields
     * null, and the ?: supplies a map with empty sameData, sameIndexes and otherData lists, so
     * callers can read those three keys even when the control is missing.
     */
    override fun sameCheck(
        arrayCtrlName: String,
        checkData: Array<Map<Any, Any>>?,
        keys: List<Any>?,
        rule: String?
    ): Any {
        return formPage2.dataVMSet.readVM<Any?> {
            val arrayVM = it.find { view ->
                view is ArrayControlFCProtocol
                        && view is ViewVM
                        && view.name == arrayCtrlName
            } as ArrayControlFCProtocol? ?: return@readVM null
            return@readVM arrayVM.sameCheck(
                checkData,
                keys,
                rule
            )
        } ?: hashMapOf<String, Any>("sameData" to arrayListOf<Any>(), "sameIndexes" to arrayListOf<Any>(), "otherData" to arrayListOf<Any>())
    }

}
