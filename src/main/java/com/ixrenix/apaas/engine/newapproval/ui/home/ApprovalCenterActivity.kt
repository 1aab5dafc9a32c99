/*
 * Shows the to-do approvals in a pull-to-refresh list and opens the done list, the mine list, the
 * flow type picker and each task's detail screen. onCreate wires the views and subscribes to
 * RefreshTodoList.observerKey, so any post of that key reloads the list through onRefresh. On the
 * first resume only, the flow categories are fetched into ApprovalCenterDataMgr and the first
 * to-do page is requested. onDestroy removes the subscription and cancels approvalManager's
 * requests.
 */
package com.ixrenix.apaas.engine.newapproval.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.done.ApprovalDoneListActivity
import com.ixrenix.apaas.engine.newapproval.ui.mine.ApprovalMineListActivity
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.processtype.FlowTypeActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * Entry screen of the new approval module (NewApprovalService.getEnter): the tasks to do, the
 * ways to the done and mine lists, and a new application by flow category.
 */
class ApprovalCenterActivity : NavigationActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val approvalManager = ApprovalManager()
    /**
     * QUERY_TODO sets the adapter's kind; its rows come only from setNewData in onRefresh.
     */
    private val adapter = PullToRefreshAdapter(PullToRefreshAdapter.QUERY_TODO)
    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var emptyTips: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_center)
        navigationBar.title = translate("审批中心")
        swipeLayout = findViewById(R.id.swipeLayout)
        swipeLayout.setOnRefreshListener(this)
        emptyTips = findViewById(R.id.emptyTips)
        val list = findViewById<RecyclerView>(R.id.approval_pull_to_refresh_rv_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // position indexes adapter.data, which onRefresh replaces, so a click reads the row from
        // the last load.
        adapter.setOnItemClickListener { _, _, position -> openDetail(position) }
        findViewById<Button>(R.id.btn_done).setOnClickListener { ApprovalDoneListActivity.startThis(this) }
        findViewById<Button>(R.id.btn_mine).setOnClickListener { ApprovalMineListActivity.startThis(this) }
        findViewById<Button>(R.id.new_button).setOnClickListener {
            startActivity(Intent(this, FlowTypeActivity::class.java))
        }
        // ShareCompletionCallback posts this key after a share, so the list reloads even though
        // onResumeLoadData skips every later resume.
        GlobalObservable.addObserver(this, RefreshTodoList.observerKey) { onRefresh() }
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Later resumes do nothing here; pull-to-refresh and the observer keep the list current.
        if (!isFirst) return
        approvalManager.getFlowCategoryDetail(object : CompletionCallback<Array<CategoryType>> {
            override fun successHandler(result: Array<CategoryType>) {
                // The categories are only stored here; no failure handler is overridden, so a
                // failed fetch never calls refreshCenterCategory.
                ApprovalCenterDataMgr.refreshCenterCategory(result)
            }
        })
        onRefresh()
    }

    override fun onRefresh() {
        // The spinner stops at once, before the request returns, so no loading state shows while
        // the request is pending.
        swipeLayout.isRefreshing = false
        // Always asks for page 1 with all five string arguments empty; this screen requests no
        // later pages.
        approvalManager.getTodoList(1, "", "", "", "", "", object : CompletionCallback<ProcessList> {
            override fun successHandler(result: ProcessList) {
                adapter.setNewData(result.processItems)
                emptyTips.visibility = if (result.processItems.isEmpty()) View.VISIBLE else View.GONE
                emptyTips.text = translate(resources.getString(R.string.no_approvaling_data))
            }

            override fun failHandler(e: Exception) {
                showExceptionAlert(e)
            }
        })
    }

    private fun openDetail(position: Int) {
        val item = adapter.data[position]
        val intent = Intent(this, DetailActivity::class.java)
        // Every extra comes from the clicked row except flow_type, which this screen always sends
        // as "0".
        intent.putExtra("flow_type", "0")
        intent.putExtra("af_processinstanceid", item.instanceId)
        intent.putExtra("af_taskid", item.taskId)
        intent.putExtra("af_taskkey", item.taskKey)
        intent.putExtra("af_processdefineid", item.defineId)
        intent.putExtra("af_applyusercode", item.applyUserCode)
        intent.putExtra("af_statusname", item.statusName)
        intent.putExtra("af_processinstancename", item.instanceName)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observer added in onCreate, so a later post does not call onRefresh on this
        // destroyed activity.
        GlobalObservable.deleteObserver(this)
        approvalManager.cancel()
    }
}
