/*
 * Tab board content layout that may be hidden on overflow only when one of its children has a type
 * for which isRecycleView is true and its flex, via safeToInt, is above zero.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.utils.safeToInt

class FormTabBoardContentViewModel : FormLayoutModel() {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun canHiddenWhenOverFlow(): Boolean {
        val items = this.getChildNodes()
        val isContainMainBoard = items.any { isRecycleView(it.getType()) }
        // 1. 包含下拉加载
        // 2. 存在fill属性
        if (isContainMainBoard && getFlex().safeToInt() > 0) return true
        return false
    }
}
