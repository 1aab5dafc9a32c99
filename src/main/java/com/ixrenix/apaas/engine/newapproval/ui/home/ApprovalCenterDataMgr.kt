/*
 * Keeps one shared, flattened list of approval categories and their processes.
 * refreshCenterCategory rebuilds it on a background coroutine, centerCategory exposes it, and
 * clean empties it.
 */
package com.ixrenix.apaas.engine.newapproval.ui.home

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.view.AppGridModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

object  ApprovalCenterDataMgr {
    // Flattens each category into a group entry followed by one entry per process
    fun refreshCenterCategory(typeArray : Array<CategoryType>) {
        // The rebuild is asynchronous, so reading centerCategory right after this call can still
        // return the old entries.
        GlobalScope.launch {
            val rebuilt = mutableListOf<AppGridModel>()
            typeArray.forEach {
                val groupModel = AppGridModel()
                groupModel.group = it
                groupModel.groupId = it.categoryCode
                groupModel.groupName = it.categoryName
                rebuilt.add(groupModel)
                it.processList.forEach { pt ->
                    val childModel = AppGridModel()
                    childModel.groupName = it.categoryName
                    childModel.groupId = it.categoryCode
                    // Child entries get no group, only the leaf plus the owning category's code
                    // and name.
                    childModel.leaf = pt
                    rebuilt.add(childModel)
                }
            }
            // The replacement list is built first, and only then swapped in under the lock.
            synchronized(centerList) {
                centerList.clear()
                centerList.addAll(rebuilt)
            }
        }
    }
    private val centerList: MutableList<AppGridModel> = CopyOnWriteArrayList()
    val centerCategory : List<AppGridModel>
        get() = centerList
    fun clean(){
        centerList.clear()
    }
}
