/*
 * On each search request, this filters the fixed originData into the shared searchData list,
 * clearing it first, and hands that list to the activity's objPickerDialog. Tree mode delegates
 * matching to TreeViewDataUtil.treeListFilter, while flat mode matches here. If objPickerDialog is
 * null, only searchData changes.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

internal class NodeSearchRequestListener(
    private val treeMode: Boolean,
    private val searchData: MutableList<Node>,
    private val originData: List<Node>,
    private val activity: DetailSupportActivity
) : BizSearchRequestListener {
    override fun searchRequest(filter: String) {
        if (treeMode) {
            searchData.apply {
                clear()
                addAll(
                    TreeViewDataUtil.treeListFilter(originData, filter)
                )
            }
            activity.objPickerDialog?.setTreeSearchDataSouce(searchData, filter)
        } else {
            searchData.apply {
                clear()
                // Keeps a node when its textValue or any extra property value contains the filter,
                // case-sensitively. For example, "lan" keeps "plan" but not "PLAN", and an empty
                // filter keeps every node.
                val collection = originData.filter {
                    it.textValue.contains(filter)
                            || it.extraProperties.any { entry -> entry.value.contains(filter) }
                }
                addAll(collection)
            }
            activity.objPickerDialog?.setSearchDataSource(
                searchData
            )
        }
        // Runs after either branch because the whole result is computed in one pass.
        activity.objPickerDialog?.setSearchNoMoreData(true)


    }
}
