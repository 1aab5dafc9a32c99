/*
 * Marks a filter bar control whose size class the layout pass reads and rewrites.
 */
package com.ixrenix.apaas.vm.protocol

/**
 * 可放置在筛选组件中的控件。
 * */
interface FilterContentCtrl {
    var filterItemType: FilterItemType

    fun isSelfAdaption() = false
}
