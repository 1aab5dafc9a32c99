package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.utils.safeGet

/**
 * Only FormControlViewModel children are compared with their original value, and the loop stops at
 * the first difference. A row with no such children counts as unmodified.
 */
fun ArrayContainerRowVM.isModifiedRow(): Boolean {
    var isModifiedRow = false

    for (model in this.rowVMs) {
        if (model !is FormControlViewModel) continue

        isModifiedRow = !model.isSameAsOriginValue()
        if (isModifiedRow) break
    }

    return isModifiedRow
}

/**
 * Each child's behavior is set to null before its onDestroy call. The list is emptied only after
 * every row's children are destroyed.
 */
fun MutableList<ArrayContainerRowVM>.clearRowVMs() {
    this.forEach {
        it.rowVMs.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }

    this.clear()
}

/**
 * A position outside the list changes nothing.
 */
fun MutableList<ArrayContainerRowVM>.removeRowVM(position: Int) {
    val rowVM = safeGet(position)
    if (rowVM == null) {
        return
    }

    rowVM.rowVMs.forEach {
        it.behavior = null
        it.onDestroy()
    }

    this.removeAt(position)
}

fun MutableList<ArrayContainerRowVM>.removeAllRowVM(target: List<ArrayContainerRowVM>) {
    target.forEach {
        it?.rowVMs?.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }

    this.removeAll(target)
}
