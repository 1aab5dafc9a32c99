/*
 * Shows the approvals the current user started as a searchable, paged list with pull-to-refresh
 * and load-more. Every load goes through approvalManager.getMineList using the filter values kept
 * in the fields. refresh asks for page 1 and replaces the adapter data, while onLoadMoreRequested
 * derives the next page from mCurrentCounter and appends it. The search view, the swipe gesture,
 * the empty-state button, the first resume and a RESULT_OK return from an opened item all lead to
 * refresh. initAdapter must run in onCreate before any refresh, because the adapter is used
 * through !!.
 */
package com.ixrenix.apaas.engine.newapproval.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity
import com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter
import com.ixrenix.apaas.engine.newapproval.ui.view.NuListSearchView
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * Acts as its own load-more and swipe listener, so the adapter calls onLoadMoreRequested and the
 * SwipeRefreshLayout calls onRefresh.
 */
class ApprovalMineListActivity : NavigationActivity(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var emptyLayout: RelativeLayout
    private lateinit var btnRefresh: Button
    private var pullToRefreshAdapter: PullToRefreshAdapter? = null
    private var tvEmptyTips: TextView? = null
    /**
     * Count of rows treated as loaded. The next page number is mCurrentCounter / PAGE_SIZE + 1,
     * and loading stops once this count reaches TOTAL_COUNTER.
     */
    private var mCurrentCounter: Int = 0
    /**
     * Overwritten with itemCount on each successful refresh, so 18 only applies before the first
     * refresh returns.
     */
    private var TOTAL_COUNTER: Int = 18

    private val PAGE_SIZE: Int = 10

    /**
     * Passed to loadMoreEnd when all items are in; false keeps the end-of-list footer visible.
     */
    private var mLoadMoreEndGone = false

    private lateinit var searchView: NuListSearchView
    /**
     * Current filters, written by the search callback and reused by every later refresh and page
     * load.
     */
    private var queryStr = ""
    private var beginDate = ""
    private var endDate = ""
    private var status = ""
    private var types = ""

    private val approvalManager = ApprovalManager()



    companion object {
        private val TAG = ApprovalMineListActivity::class.java.simpleName
        fun startThis(context: Context) {
            val starter = Intent(context, ApprovalMineListActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks approvalManager to cancel its work once the screen is destroyed.
        approvalManager.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_minelist)

        btnRefresh = findViewById<Button>(R.id.btnRefresh)
        emptyLayout = findViewById<RelativeLayout>(R.id.empty_layout)
        tvEmptyTips = findViewById<TextView>(R.id.emptyTips)
        emptyLayout.visibility = View.GONE
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.visibility = View.VISIBLE
        // The empty-state button retries with the filters last stored in the fields.
        btnRefresh.setOnClickListener {
            refresh(queryStr,
                beginDate,
                endDate,
                types,
                status)
        }
        searchView = findViewById(R.id.view_search)
        // Stores the chosen filters before refreshing, so swipe, retry and load-more keep using
        // them.
        searchView.initSearch { queryStr, beginDate, endDate, types, status ->
            this.queryStr = queryStr
            this.beginDate = beginDate
            this.endDate = endDate
            this.types = types
            this.status = status
            refresh(queryStr, beginDate, endDate, types, status)
        }
        searchView.setDateSearchTitle("发起时间")

        mRecyclerView = findViewById(R.id.approval_pull_to_refresh_rv_list) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        navigationBar.setTitle(translate("我发起的审批"))
        // Must come after mRecyclerView is assigned, since the adapter attaches its load-more
        // listener to that view.
        initAdapter()


    }

    override fun onResumeLoadData(isFirst: Boolean) {
        // Loads only on the first resume; later resumes keep the list as it is.
        if (!isFirst) return

        refresh(queryStr, beginDate, endDate, types, status)
    }

    override fun onLoadMoreRequested() {

        Log.d(TAG, "on Load more requested!")

        val size = pullToRefreshAdapter!!.data.size
        // Fewer rows than one page means the list is already complete, so loading ends with the
        // footer hidden.
        if (size < PAGE_SIZE) {
            pullToRefreshAdapter!!.loadMoreEnd(true)
        } else {
            // Example: after a refresh the counter is 10 and the total is 18, so page 2 is
            // requested. Once 8 rows are added the counter becomes 18, and the next call ends
            // loading.
            if (mCurrentCounter >= TOTAL_COUNTER) {
                // data all loaded
                pullToRefreshAdapter!!.loadMoreEnd(mLoadMoreEndGone)//true is gone,false is visible
            } else {
                //load more data
                val nextLoadData = mCurrentCounter / PAGE_SIZE + 1
                ProgressDialog.Continue.open(this, translate("正在加载数据"))
                // On success the page is appended. On failure the adapter shows its load-more
                // failure state and the error is alerted.
                approvalManager.getMineList(nextLoadData, queryStr, beginDate, endDate, types, status, object: CompletionCallback<ProcessList>{
                    override fun successHandler(result: ProcessList) {
                        ProgressDialog.Continue.close(500)
                        val itemArray = result.processItems
                        addMoreData(itemArray)
                        mSwipeRefreshLayout.isEnabled = true
                    }

                    override fun failHandler(e: Exception) {
                        ProgressDialog.Continue.close()
                        pullToRefreshAdapter!!.loadMoreFail()
                        showExceptionAlert(e)
                    }
                })
            }
        }
    }

    /**
     * A null page leaves the rows and the counter unchanged and does not complete the load-more
     * state.
     */
    private fun addMoreData(itemArrays: ArrayList<ProcessItem>?) {
        if (itemArrays != null) {
            pullToRefreshAdapter!!.addData(itemArrays)
            // After an append the counter follows the real row count. For example, 10 + 10 = 20
            // makes page 3 the next request.
            mCurrentCounter = pullToRefreshAdapter!!.data.size
            pullToRefreshAdapter!!.loadMoreComplete()
        }
    }

    override fun onRefresh() {
        refresh(queryStr, beginDate, endDate, types, status)
    }

    /**
     * Reloads page 1 with the given filters. The nullable strings are force-unwrapped, so callers
     * pass the non-null fields.
     */
    fun refresh(queryStr: String?, beginDate: String?,
                endDate: String?,
                types: String,
                status: String) {
        emptyLayout.visibility = View.GONE
        mSwipeRefreshLayout.visibility = View.VISIBLE
        // Load-more stays off until refreshTheList turns it back on with the new first page.
        pullToRefreshAdapter!!.setEnableLoadMore(false)
        // The swipe spinner is stopped at once, and the progress dialog shows the wait instead.
        mSwipeRefreshLayout.isRefreshing = false

        ProgressDialog.Continue.open(this, translate("正在加载数据"))
        approvalManager.getMineList(1, queryStr!!, beginDate!!, endDate!!, types, status, object:CompletionCallback<ProcessList>{
            override fun successHandler(result: ProcessList) {
                ProgressDialog.Continue.close(500)
                val itemArray = result.processItems
                val total_count = result.itemCount
                // Becomes the limit that onLoadMoreRequested compares mCurrentCounter against.
                TOTAL_COUNTER = total_count.toInt()
                if (itemArray != null) {
                    refreshTheList(itemArray)
                }else {
                    refreshTheList(ArrayList<ProcessItem>())
                }
            }

            // On failure the old rows stay, and load-more remains disabled until a later refresh
            // succeeds.
            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                showExceptionAlert(e)
            }
        })
    }

    private fun refreshTheList(listData: ArrayList<ProcessItem>) {
        pullToRefreshAdapter!!.setNewData(listData)
        // Set to one page size rather than listData.size. The next load-more therefore asks for
        // page 2 whenever the first page had at least PAGE_SIZE rows.
        mCurrentCounter = PAGE_SIZE
        pullToRefreshAdapter!!.setEnableLoadMore(true)

        // With no rows the list is swapped for the empty layout; the next refresh hides that
        // layout again.
        if (listData.size == 0) {

            emptyLayout.visibility = View.VISIBLE
            mSwipeRefreshLayout.visibility = View.GONE
            tvEmptyTips!!.setText(translate(getResources().getString(R.string.no_approvaled_data)))
        }

    }

    private fun initAdapter() {
        pullToRefreshAdapter = PullToRefreshAdapter(0)
        pullToRefreshAdapter!!.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = pullToRefreshAdapter

        // The adapter starts empty, so the counter begins at its initial data size before any
        // load.
        mCurrentCounter = pullToRefreshAdapter!!.data.size
        pullToRefreshAdapter!!.setOnItemClickListener { adapter, view, position ->
            handleOnItemClick(view, position)
        }
    }

    private fun handleOnItemClick(view: View, position: Int) {
        // The clicked row is read from the adapter data by position and cast to ProcessItem.
        val dataItem = pullToRefreshAdapter!!.getData()!!.get(position) as ProcessItem
        val taskKey = dataItem.taskKey
        val instanceId = dataItem.instanceId
        val taskId = dataItem.taskId
        val definedId = dataItem.defineId
        val statusName = dataItem.statusName
        val applyUser = dataItem.applyUserCode
        val instanceName = dataItem.instanceName

        var jumpIntent: Intent
        // Drafts with a task key open the processing page; everything else opens the detail page.
        if (taskKey == null || statusName != "草稿") {
            jumpIntent = Intent(this, DetailActivity::class.java)
        } else {
            jumpIntent = Intent(this, ProcessingActivity::class.java)
        }
        // Both target screens receive the same extras, including flow_type set to "1".
        jumpIntent.putExtra("af_applyusercode", applyUser)
        jumpIntent.putExtra("af_processinstanceid", instanceId)
        jumpIntent.putExtra("af_taskid", taskId)
        jumpIntent.putExtra("af_taskkey", taskKey)
        jumpIntent.putExtra("af_statusname", statusName)
        jumpIntent.putExtra("flow_type", "1")
        jumpIntent.putExtra("af_processdefineid", definedId)
        jumpIntent.putExtra("af_processinstancename", instanceName)
        // Started for result so this list can reload when the opened screen finishes with
        // RESULT_OK.
        startActivityForResult(jumpIntent, 0x1111)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted; only RESULT_OK triggers a reload with the current filters.
        if (resultCode == Activity.RESULT_OK) {
            refresh(queryStr, beginDate, endDate, types, status)
        }
    }

}
