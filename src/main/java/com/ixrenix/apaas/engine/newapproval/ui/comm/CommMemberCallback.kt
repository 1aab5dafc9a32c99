/*
 * Receives the member tree loaded for the communication screen, converts it into picker nodes in
 * the activity's dataSourceList, then calls refreshCommList on the main thread.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.utils.CompletionCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommMemberCallback(private val activity: ApprovalCommActivity) : CompletionCallback<MemberTree> {
    override fun successHandler(result: MemberTree) {
        // Cleared first, so each load replaces the nodes rather than appending to them.
        activity.dataSourceList.clear()
        val list = TreeViewDataUtil.convertSelections(result)
        activity.dataSourceList.addAll(list)
        GlobalScope.launch(Dispatchers.Main) {
            refreshCommList(activity)
        }
    }
}
