/*
 * Implements the array-row control operations for a section list. Each operation looks up one
 * control by index path and control name, then reads or writes its property or value.
 * sectionRowControl resolves the path's section and row in sectionsVM and asks that row for its
 * first view model with that name. An unknown path, a missing section or row, or a missing control
 * gives null.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter

/**
 * FlyCode operations on one control of one row, where the index path names a section and a row.
 */
interface SectionRowControlFCProtocol : ArrayRowControlFCProtocol, SectionListBasicFCProtocol {

    fun sectionRowControl(indexPath: Map<Any?, Any?>?, ctrlName: String?): FormViewModel? {
        val path = FormIndexPath(indexPath)
        if (path.isUnKnowIndexPath()) return null
        // getOrNull turns an out-of-range index, for example section 3 of a two-section list, into
        // null instead of an exception.
        val rows = sectionsVM.getOrNull(path.section.toInt())?.rowsVM ?: return null
        return rows.getOrNull(path.row.toInt())?.firstVMByName(ctrlName)
    }

    override fun setArrayRowCtrlProperty(newValue: String?, propertyName: String?, indexPath: Map<Any?, Any?>?, ctrlName: String?) {
        sectionRowControl(indexPath, ctrlName)?.setProperty(propertyName, newValue)
    }

    override fun isArrayRowPickerControl(indexPath: Map<Any?, Any?>?, ctrlName: String?): Boolean {
        return sectionRowControl(indexPath, ctrlName) is PickerProtocol
    }

    override fun getArrayRowControlValueByName(indexPath: Map<Any?, Any?>?, ctrlName: String?, field: FCControlValueGetter?): Any? {
        // A missing control, or one without a simple value, reads as an empty string rather than
        // null.
        val vm = sectionRowControl(indexPath, ctrlName) as? SimpleValueProtocol ?: return ""
        return vm.fetchValue(field?.let { GetterPropertyMixture(it) })
    }

    override fun getArrayRowControlValueByName(indexPath: Map<Any?, Any?>?, ctrlName: String?): Any? {
        return (sectionRowControl(indexPath, ctrlName) as? SimpleValueProtocol)?.fetchValue(null) ?: ""
    }

    override fun setArrayRowControlValueByName(indexPath: Map<Any?, Any?>?, ctrlName: String?, newValue: Any?) {
        (sectionRowControl(indexPath, ctrlName) as? SimpleValueProtocol)?.updateValue(newValue, null)
    }
}
