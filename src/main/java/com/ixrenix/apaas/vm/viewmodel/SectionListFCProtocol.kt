/*
 * Supplies default array-control operations over a list of sections (sectionsVM), each holding a
 * nullable list of row view models (rowsVM). Query methods read counts and index paths straight
 * from these lists. Mutating methods edit sectionsVM or a section's rowsVM in place, then call
 * refreshSectionsVMPosition before reloadView, so stored positions match list order before the
 * view redraws. Index paths arrive as maps parsed by FormIndexPath; bad or out-of-range paths are
 * skipped or make the method return false. Reading and writing control values goes through
 * FCControlProtocol, and only when the implementer also implements it.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.model.SectionRowVM

/**
 * Default array-control operations for section lists.
 */
interface SectionListFCProtocol : ArrayControlFCProtocol, SectionListBasicFCProtocol{

    override fun getFocusRowIndexPath(): Map<*, *> {
        return focusFormIndexPath.convertToMap()
    }

    override fun getSectionNumber(): Int {
        return this.sectionsVM.size
    }

    override fun getRowNumberInSection(section: Any?): Any {
        // When safeGet finds no section at the parsed index, the elvis fallback reports 0 rows.
        val sectionIdx = SafeParser.safeToInt(section?.toString())
        return safeGet(this.sectionsVM, sectionIdx)?.rowsVM?.size ?: 0
    }

    override fun getAllRowsIndexPath(): Any {
        val lst = ArrayList<Map<String, Any?>>()
        // Pairs come from each row's stored sectionPosition and rowPosition, which match list
        // order only after refreshSectionsVMPosition has run. With refreshed positions, sections
        // holding 2 and 1 rows give (0,0), (0,1), (1,0).
        this.sectionsVM.forEach { sectionVM ->
            sectionVM.rowsVM?.forEach { rowVM ->
                lst.add(mapOf("section" to rowVM.sectionPosition, "row" to rowVM.rowPosition))
            }
        }
        return lst
    }

    override fun getArrayControlData(getter: FCArrayControlValueGetter, scope: String,
                                     isExhaustive: Boolean): List<Map<String, Any?>>? {
        var data : Any? = null
        // An implementer that is not an FCControlProtocol leaves data null, so the method returns
        // null.
        if (this is FCControlProtocol) {
            data = fetchControlValue(getter as FCGetter)
        }
        val params = UpdateValue(data)
        // Only list-shaped values are returned; any other shape yields null.
        if (params.dataIsList()) {
            return params.convertToList()
        }
        return null
    }

    override fun updateList(rowsData: Array<out Map<*, *>>, setter: FCArrayControlValueSetter) {
        // An implementer that is not an FCControlProtocol ignores the update.
        if (this is FCControlProtocol) {
            this.updateControlValue(rowsData, setter as FCSetter)
        }
    }

    override fun deleteRows(indexPaths: List<Map<*, *>>?): Boolean {
        // A null or empty list returns false. Otherwise the method returns true even when every
        // path is skipped.
        indexPaths?.let { _indexPaths ->
            if (_indexPaths.isEmpty()) { return false }
            // Paths are applied in the given order, and positions are refreshed only once, after
            // the loop ends.
            _indexPaths.forEach {
                val path = FormIndexPath(it)
                if (path.isUnKnowIndexPath()) { return@forEach }
                val section = path.section.toInt()
                val sectionVM = safeGet(this.sectionsVM, section) ?: return@forEach
                sectionVM.removeRow(section, path.row.toInt())
            }

            refreshSectionsVMPosition()
            reloadView()
            return true
        }
        return false
    }

    override fun moveRow(fromIndexPath: Map<*, *>, toIndexPath: Map<*, *>): Boolean {

        val from = FormIndexPath(fromIndexPath)
        val to   = FormIndexPath(toIndexPath)

        val fSection = from.section.toInt()
        val fromSectionVM = safeGet(this.sectionsVM, fSection) ?: return false
        val fromRows = fromSectionVM.rowsVM ?: return false
        val fRow = from.row.toInt()
        val fromVM = safeGet(fromRows, fRow) ?: return false

        val tSection = to.section.toInt()
        val toSectionVM = safeGet(this.sectionsVM, tSection) ?: return false
        val toRows = toSectionVM.rowsVM ?: return false
        val tRow = to.row.toInt()
        val toVM = safeGet(toRows, tRow) ?: return false

        // The two rows swap slots rather than shifting. Moving (0,0) to (1,2) puts the old (1,2)
        // row at (0,0) and the old (0,0) row at (1,2). If either slot is missing, the method has
        // already returned false with no change.
        fromSectionVM.rowsVM?.set(fRow, toVM)
        toSectionVM.rowsVM?.set(tRow, fromVM)

        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun deleteSections(sectionIndexes: List<*>?): Boolean {
        sectionIndexes?.let { indexes ->
            val lst = ArrayList<SectionListRow>()
            // Only Int entries count; other types are skipped. Sections are collected first and
            // removed together, so an earlier removal cannot shift the indexes that come after it.
            indexes.forEach {
                if (it is Int) {
                    val sectionVM = safeGet(this.sectionsVM, it) ?: return@forEach
                    lst.add(sectionVM)
                }
            }

            if (lst.isNotEmpty()) {
                this.sectionsVM.removeAll(lst)
                this.refreshSectionsVMPosition()
                reloadView()
                return true
            }
        }
        return false
    }

    override fun insertSections(sectionsData: Array<out Map<*, *>>, sectionIndex: Int,
                                setter: FCArrayControlValueSetter?): Boolean {
        // The index is clamped into the valid range: -3 becomes 0, and anything past the end
        // appends after the last section.
        val pos = sectionIndex.coerceIn(0, this.sectionsVM.size)
        // The setter is optional; with none, a null scope is passed to createSectionVM.
        val scopeFC = setter?.let { SetterMixture(it) }
        val params = UpdateValue(sectionsData)
        if (!params.dataIsList()) {
            return false
        }
        val array = params.convertToList() ?: emptyList()
        this.createSectionVM(scopeFC, array, pos)
        this.refreshSectionsVMPosition()
        this.reloadView()
        return true
    }

    override fun reloadRows(sectionsData: Array<out Map<*, *>>, indexPath: List<Map<*, *>>?,
                            setter: FCArrayControlValueSetter?): Boolean {

        val scopeFC = setter?.let { SetterMixture(it) }
        val params = UpdateValue(sectionsData)
        if (!params.dataIsList()) {
            return false
        }
        val array = params.convertToList()
        indexPath?.let { paths ->

            val indexPaths = paths.map { FormIndexPath(it) }

            // The i-th path is paired with the i-th row data. An unknown path still uses up its
            // data slot.
            for (idx in indexPaths.indices) {
                val path = indexPaths[idx]
                if (path.isUnKnowIndexPath()) { continue }
                val sectionIndex = path.section.toInt()

                val sectionVM = safeGet(this.sectionsVM, sectionIndex) ?: continue

                // -1 stands for a missing rowsVM, so every non-negative row index is skipped by
                // the check below.
                val rowCount = sectionVM.rowsVM?.size ?: -1

                val rowIdx   = path.row.toInt()
                // Only existing rows can be replaced
                if (rowCount <= rowIdx) { continue }
                array?.let {
                    safeGet(it, idx)?.let { rowData ->
                        val rowVM = this.createRowVM(scopeFC, rowData) ?: return@let
                        // rowsVM is non-null here, because rowCount exceeded rowIdx and so it did
                        // not come from the -1 fallback.
                        sectionVM.rowsVM!![rowIdx] = rowVM
                    }
                }
            }

            refreshSectionsVMPosition()
            reloadView()
            // Returns true whenever indexPath is non-null, even if no row was replaced.
            return true
        }
        return false
    }


    override fun insertRows(rowsData: Array<out Map<*, *>>, indexPath: Map<*, *>,
                            setter: FCArrayControlValueSetter?): Boolean {

        val formIndexPath = FormIndexPath(indexPath)
        if (formIndexPath.isUnKnowIndexPath()) {
            return false
        }

        val sectionIdx = formIndexPath.section.toInt()
        val sectionVM  = safeGet(this.sectionsVM, sectionIdx) ?: return false
        val rowIdx     = formIndexPath.row.toInt()

        // An index equal to the row count appends: with 3 rows, index 3 appends and index 4 is
        // rejected.
        if (rowIdx > (sectionVM.rowsVM?.size ?: -1)) {
            return false
        }

        val scopeFC = setter?.let { SetterMixture(it) }
        val params = UpdateValue(rowsData)
        if (!params.dataIsList()) {
            return false
        }

        val array = params.convertToList() ?: return false

        val rowVMs = ArrayList<SectionRowVM>()
        // Data for which createRowVM returns null is dropped, so fewer rows than supplied may be
        // inserted.
        array.forEach {
            val newRowVM = createRowVM(scopeFC, it) ?: return@forEach
            rowVMs.add(newRowVM)
        }

        sectionVM.rowsVM?.addAll(rowIdx, rowVMs)
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun getCurrentRowVMs(): List<ArrayContainerRowVM> {
        // Always returns a new empty list.
        return ArrayList()
    }

    override fun getTotalRowVMs(): List<ArrayContainerRowVM> {
        // Always returns a new empty list.
        return ArrayList()
    }

}
