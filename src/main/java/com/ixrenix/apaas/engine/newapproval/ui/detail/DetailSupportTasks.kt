package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import android.widget.Toast
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The pickers' helpers of DetailSupportActivity: member trees turned into picker nodes off the
 * main thread, the picked nodes written back, and the share reply.
 */

internal typealias AgreeSelectAllItemClick = SelectAllNodeAction

internal typealias RejectPersonItemClick = RejectPersonAction

internal typealias BizSearchListener = NodeSearchRequestListener

/** Members a task may be handed over to: the picker shows them as a tree. */
internal class TransPersonsTask(private val activity: DetailSupportActivity, private val result: MemberTree) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nodes = TreeViewDataUtil.convertSelections(result)
        withContext(Dispatchers.Main) {
            activity.isTree = true
            activity.originPersonData = result
            activity.personList = nodes
            activity.closeProgress()
        }
    }
}

/** Members that may be added to a task (add-sign): a tree, several may be picked. */
internal class ProcessAddedPersonsTask(private val result: MemberTree, private val activity: DetailSupportActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nodes = TreeViewDataUtil.convertSelections(result)
        withContext(Dispatchers.Main) {
            activity.isTree = true
            activity.originPersonData = result
            activity.personList.clear()
            activity.personList.addAll(nodes)
            activity.closeProgress()
        }
    }
}

/** Members a task may be copied to: loaded once, then the copy-to picker opens. */
internal class CopyToUsersTask(private val activity: DetailSupportActivity, private val result: MemberTree) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nodes = TreeViewDataUtil.convertSelections(result)
        withContext(Dispatchers.Main) {
            activity.originCopyToList = result
            activity.copyToList.clear()
            activity.copyToList.addAll(nodes)
            activity.closeProgress()
            activity.showCopyToDialog()
        }
    }
}

/** The picked nodes become the selection and are shown in the screen's chip list. */
internal class NodeSubmitHandler(
    private val selectedNode: MutableList<Node>,
    private val targetArray: DetailSupportActivity.SimplePopMenuAdapter
) : NodeSubmitListener {
    override fun onSubmit(nodes: List<Node>?) {
        selectedNode.clear()
        nodes?.let { selectedNode.addAll(it) }
        targetArray.refreshData(selectedNode)
    }
}

/** The task was shared: the lists reload and the screen closes, or the error is shown. */
internal class ShareCompletionCallback(private val activity: DetailSupportActivity) : CompletionCallback<String> {
    override fun successHandler(result: String) {
        activity.closeProgress()
        Toast.makeText(activity, "已分享", Toast.LENGTH_SHORT).show()
        GlobalObservable.postUpdate(RefreshTodoList.observerKey)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showExceptionAlert(e)
    }
}
