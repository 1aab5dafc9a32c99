/*
 * Builds a time-ordered comment feed for one process group from the process detail held by a
 * DetailViewModel. It also tracks that group's other assignees as preselected Nodes. init must run
 * first, and refreshData then reads the traces, gathers members and publishes the sorted feed
 * through LiveData. sendData and confirmAdded submit through the detail view model, reload the
 * detail with initData and only then call refreshData. confirmAdded sends just the picked people
 * who are not already members.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailViewModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import java.text.SimpleDateFormat

//数据源
class CommViewModel : ViewModel() {

    /**
     * lateinit, so calling any method before init throws UninitializedPropertyAccessException.
     */
    private lateinit var detailVM: DetailViewModel
    /**
     * Starts as an empty list so observers receive a non-null value immediately.
     */
    private val _list = MutableLiveData<List<CommDataItem>>()
        .apply { value = arrayListOf() }
    val list: LiveData<List<CommDataItem>> = _list
    /**
     * refreshData appends to this list without clearing it; only a successful confirmAdded empties
     * it.
     */
    val memberList: MutableList<Node> = arrayListOf()
    private val commentList = arrayListOf<CommDataItem>()
    /**
     * Every afTime string must match this pattern; otherwise parse throws ParseException and the
     * refresh aborts.
     */
    private var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    fun init(detailVM: DetailViewModel) {
        this.detailVM = detailVM
    }

    fun getTitle(): String {
        return detailVM.processInstanceName
    }

    fun refreshData() {
        // Clearing first keeps repeated refreshes from duplicating entries.
        commentList.clear()
        detailVM.processDetail.run {
            var groupName = ""
            // Finds the group of the trace whose taskId equals the detail's taskId. If none
            // matches, groupName stays empty and only traces with an empty group are used.
            possessor@ for (trace in this.processTraces) {
                if (trace.taskId == this.taskId) {
                    groupName = trace.group
                    break@possessor
                }
            }

            for (trace in this.processTraces) {
                if (groupName == trace.group) {
                    // Skips blank assignees and the logged-in user. The !! throws if no account
                    // info is available.
                    if (trace.assigneeCode.isNotBlank() && trace.assigneeCode != UserInfo.getAccountInfo()!!.mbCode) {
                        // Deduplicates by keyValue, so two traces by the same assignee yield one
                        // Node.
                        if (!memberList.map { it.keyValue }.contains(trace.assigneeCode)) {
                            Node().apply {
                                keyValue = trace.assigneeCode
                                textValue = trace.assignee
                                checked = true
                            }.run {
                                memberList.add(this)
                            }
                        }
                    }
                    // Each review and attachment becomes one item labelled "assignee(postName)",
                    // and a null afMsg becomes empty content.
                    trace.reviews.forEach {
                        CommDataItem(
                            type = COMM_TXT,
                            from = "${trace.assignee}(${trace.postName})",
                            date = formatter.parse(it.afTime).time,
                            content = it.afMsg ?: ""
                        ).run {
                            commentList.add(this)
                        }
                    }
                    trace.attachments.forEach {
                        CommDataItem(
                            type = COMM_ATTACHMENT,
                            from = "${trace.assignee}(${trace.postName})",
                            date = formatter.parse(it.afTime).time,
                            content = it.afMsg ?: ""
                        ).run {
                            commentList.add(this)
                        }
                    }
                }
            }
            // sortedBy is stable and ascending, so equal timestamps keep insertion order. It
            // returns a new list, so clearing commentList later leaves the published value intact.
            _list.value = commentList.sortedBy { it.date }.toMutableList()
        }
    }

    fun getSelectionList(callback: CompletionCallback<MemberTree>) {
        detailVM.getAddedSelectionList(callback)
    }

    fun sendData(comment: String) {
        detailVM.applyWithComment(comment, object : CompletionCallback<ApplyProcessInstance> {

            override fun successHandler(result: ApplyProcessInstance) {
                detailVM.initData(object : CompletionCallback<ProcessDetail> {
                    override fun successHandler(result: ProcessDetail) {
                        refreshData()
                    }
                })
            }
        })
    }

    fun permissionAdded(): Boolean {
        return detailVM.permissionAdded()
    }

    fun confirmAdded(selection: List<Node>) {
        getSelections(selection).apply {
            // An empty string, for example when everyone picked is already a member, skips the
            // request entirely.
            if (this.isNotEmpty()) {
                detailVM.applyWithCommentAdded(this, object : CompletionCallback<ApplyProcessInstance> {

                    override fun successHandler(result: ApplyProcessInstance) {
                        // Cleared before reloading so refreshData rebuilds membership from the new
                        // traces.
                        memberList.clear()
                        detailVM.initData(object : CompletionCallback<ProcessDetail> {
                            override fun successHandler(result: ProcessDetail) {
                                refreshData()
                            }
                        })
                    }
                })
            }
        }
    }

    private fun getSelections(selection: List<Node>): String {
        StringBuilder().run {
            // Selection A, B, C with member B builds "A,C,"; dropping the last character gives
            // "A,C".
            selection.filter { !memberList.map { it.keyValue }.contains(it.keyValue) }.forEach {
                this.append(it.keyValue).append(",")
            }
            return if (this.isNotEmpty()) {
                this.substring(0, this.length - 1)
            } else {
                ""
            }
        }
    }
}
