/*
 * Orders and sizes the controls of a filter bar. adjust sorts the view models by the sorter's type
 * order. It then moves a lone sort-or-advance control to just after the earliest
 * MIN_LESS_THAN_SCREEN control ahead of it. Finally it reclassifies MIN_LESS_THAN_SCREEN controls
 * from the last sort-or-advance control onward, based on the types that follow them. The steps
 * must run in this order, because the move changes the positions and types that the last step
 * reads.
 */
@file:JvmName("FilterContentCtrlKt")

package com.ixrenix.apaas.vm.protocol

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.utils.safeGet

fun MutableList<FormViewModel>.sort() {
    // Unknown or empty types get Int.MAX_VALUE and sort last. Both indices are non-negative, so
    // the subtraction cannot overflow.
    this.sortWith { o1, o2 -> FilterContentCtrlSorter.getSortIndex(o1.type) - FilterContentCtrlSorter.getSortIndex(o2.type) }
}

fun MutableList<FormViewModel>.adjust() {

    this.sort()

    // 原则：先调整显示在最后的搜索和快捷展开。再调整前面的显示。
    val sortItems = filter { it is FilterContentCtrl && it.filterItemType == FilterItemType.SORT_OR_ADVANCE }
    adjustSortAndAdvanceVM(this)

    // 调整满屏布局。
    var adjustRange = this
    if (sortItems.isNotEmpty()) {
        // 从最后一个排序或快捷展开元素开始截取调整范围。
        val index = adjustRange.indexOf(sortItems.last())
        adjustRange = adjustRange.subList(if (index != -1) index else 0, adjustRange.size)
    }
    adjustMiniLessThanScreen(adjustRange)
}

/**
 * 寻找排序或者快捷展开元素。只有一个时，放在它之前的第一个满屏元素后面。
 * */
private fun adjustSortAndAdvanceVM(list: MutableList<FormViewModel>) {

    val sortItems = mutableListOf<FormViewModel>()
    sortItems.addAll(list.filter { it is FilterContentCtrl && it.filterItemType == FilterItemType.SORT_OR_ADVANCE })
    if (sortItems.isEmpty()) return

    val firstLessThanScreenVM = list.firstBeforeVM(sortItems.first()) ?: return
    // 只有一个排序和快捷展开元素。
    if (sortItems.size == 1) {
        (sortItems.first() as? FilterContentCtrl)?.filterItemType = FilterItemType.MIN_NORMAL
        list.remove(sortItems.first())
        // The index is read after the removal. The target sits ahead of the moved item, so the
        // item lands directly after it.
        list.add(list.indexOf(firstLessThanScreenVM) + 1, sortItems.first())
        return
    }

    // 把所有的快捷展开和排序，均摊在屏幕放得下的空间。
    sortItems.forEach { (it as? FilterContentCtrl)?.filterItemType = FilterItemType.SORT_OR_ADVANCE }
}

/***
 * 寻找指定元素之前的第一个满屏元素。
 * */
private fun List<FormViewModel>.firstBeforeVM(firstAdvanceSearchVM: FormViewModel): FormViewModel? {

    val index = indexOf(firstAdvanceSearchVM)
    if (index == -1 || index == 0) return null
    // 往上选择，寻找第一个满屏元素。
    val range = this.subList(0, index)
    // The scan starts at the front, so it returns the earliest match before the item, not the
    // nearest one.
    return range.firstOrNull { (it as? FilterContentCtrl)?.filterItemType == FilterItemType.MIN_LESS_THAN_SCREEN }
}

/**
 * 调整满屏布局的样式。
 * 根据满屏布局的后面元素，决定满屏布局的宽度。
 * */
private fun adjustMiniLessThanScreen(list: List<FormViewModel>) {

    val ctrls = mutableListOf<FilterContentCtrl>()
    list.forEach { (it as? FilterContentCtrl)?.let { ctrl -> ctrls.add(ctrl) } }
    // A snapshot taken before any change, so each inference sees the original neighbours rather
    // than types already rewritten in this loop.
    val filterTypes = ctrls.map { it.filterItemType }
    ctrls.forEachIndexed { index, filterContentCtrl ->
        // 根据后面元素的宽度，调整满屏元素的宽度。
        if (filterContentCtrl.filterItemType == FilterItemType.MIN_LESS_THAN_SCREEN) {
            filterContentCtrl.filterItemType = filterTypes.inferFilterItemType(index)
        }
    }
}

// 向下推断vm的类型。
private fun List<FilterItemType>.inferFilterItemType(targetPosition: Int): FilterItemType {
    if (this.safeGet(targetPosition) == FilterItemType.MIN_LESS_THAN_SCREEN) {
        if (this.safeGet(targetPosition - 1) == FilterItemType.FIXED_LESS_THAN_NORMAL) {
            return this.safeGet(targetPosition) ?: FilterItemType.MIN_LESS_THAN_SCREEN
        }
        // 只统计紧随其后的由可压缩元素组成的vm。
        var count = 0
        for (i in targetPosition + 1..this.size) {
            // Counts the run of MIN_NORMAL or MIN_LARGE types right after the target. E.g. for
            // [MIN_LESS_THAN_SCREEN, MIN_NORMAL, MIN_LARGE, HALF_LINE] at 0 the count is 2, so the
            // result is WHOLE_LINE. With one follower the type stays MIN_LESS_THAN_SCREEN, and
            // with none it falls through to its own type.
            if (i == this.size || (this.safeGet(i) != FilterItemType.MIN_NORMAL && this.safeGet(i) != FilterItemType.MIN_LARGE)) break
            count++
        }
        when {
            // 一行只有一个满屏元素。
            count == 1 -> return FilterItemType.MIN_LESS_THAN_SCREEN
            // 把当前元素展示为全行。
            count > 0 -> return FilterItemType.WHOLE_LINE
        }
    }
    return this.safeGet(targetPosition) ?: FilterItemType.WHOLE_LINE
}
