package com.ixrenix.apaas.engine.newapproval.ui.home

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.view.AppGridModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object  ApprovalCenterDataMgr {
    // Flattens each category into a group entry followed by one entry per process
    fun refreshCenterCategory(typeArray : Array<CategoryType>) {
        // The rebuild runs in a coroutine, so centerCategory may still hold old or partial entries
        // when this returns.
        GlobalScope.launch {
            centerList.clear()
            typeArray.forEach {
                val groupModel = AppGridModel()
                groupModel.group = it
                groupModel.groupId = it.categoryCode
                groupModel.groupName = it.categoryName
                centerList.add(groupModel)
                it.processList.forEach { pt ->
                    val childModel = AppGridModel()
                    // Child entries repeat their category's code and name, but only group entries
                    // set group.
                    childModel.groupName = it.categoryName
                    childModel.groupId = it.categoryCode
                    childModel.leaf = pt
                    centerList.add(childModel)
                }
            }
        }
    }
    private val centerList = mutableListOf<AppGridModel>()
    /**
     * Exposes the backing list itself, so readers see later clears and rebuilds.
     */
    val centerCategory : List<AppGridModel>
        get() = centerList
    fun clean(){
        centerList.clear()
    }
}
