package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.vm.model.SectionRowVM

/**
 * One section of a section list: its header and its rows.
 */
class SectionListRow {
    var headerVM: SectionRowVM? = null
    var rowsVM: MutableList<SectionRowVM>? = null

    fun removeRow(section: Int, row: Int) {
        val rows = rowsVM ?: return
        if (row in rows.indices) rows.removeAt(row)
    }
}
