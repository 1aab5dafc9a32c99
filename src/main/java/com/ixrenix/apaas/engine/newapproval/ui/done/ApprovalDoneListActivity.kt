/*
 * Shows a paged list of done approval items, with pull-to-refresh, load-more paging and search
 * filters. The search view's callback stores its filters in fields, and both refresh and
 * onLoadMoreRequested read those fields when they call ApprovalManager.getDoneList. refresh always
 * asks for page 1 and replaces the adapter data; load-more works out the next page from
 * mCurrentCounter and appends to the list. initAdapter must run before any refresh, because every
 * path dereferences pullToRefreshAdapter with !!. Tapping an item opens DetailActivity for a
 * result, and an OK result reloads the list.
 */
package com.ixrenix.apaas.engine.newapproval.ui.done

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
import com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter
import com.ixrenix.apaas.engine.newapproval.ui.view.NuListSearchView
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * Registers itself as the adapter's load-more listener and as the swipe layout's refresh listener,
 * so both gestures land in this class.
 */
class ApprovalDoneListActivity : NavigationActivity(), BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private lateinit var emptyLayout: RelativeLayout
    private lateinit var btnRefresh: Button
    private var pullToRefreshAdapter: PullToRefreshAdapter? = null
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var tvEmptyTips: TextView?=null

    private lateinit var mRecyclerView: RecyclerView
    /**
     * Number of items counted as loaded; the next page number and the end-of-data check are both
     * derived from it.
     */
    private var mCurrentCounter = 0
    /**
     * Starts at 18 but is overwritten with result.itemCount after every successful refresh;
     * load-more stops once mCurrentCounter reaches it.
     */
    private var TOTAL_COUNTER = 18
    private val PAGE_SIZE = 10
    /**
     * Passed to loadMoreEnd when all items are loaded; per the inline note there, false keeps the
     * end footer visible.
     */
    private var mLoadMoreEndGone = false

    /**
     * The last search criteria, empty until a search runs; every fetch reuses them so later pages
     * match the current filter.
     */
    private var queryStr:String = ""
    private var beginDate:String =""
    private var endDate:String = ""
    private var types:String= ""
    private var status:String = ""

    private lateinit var searchView: NuListSearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newapproval_activity_donelist)

        btnRefresh = findViewById(R.id.btnRefresh)
        emptyLayout = findViewById(R.id.empty_layout)
        tvEmptyTips =  findViewById(R.id.emptyTips)
        emptyLayout.visibility = View.GONE

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.visibility = View.VISIBLE

        // The retry button on the empty layout reloads page 1 with the stored filters.
        btnRefresh.setOnClickListener {
            refresh(queryStr, beginDate, endDate, types, status)
        }
        mRecyclerView = findViewById(R.id.approval_pull_to_refresh_rv_list) as RecyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        searchView =findViewById(R.id.view_search) as NuListSearchView
        // The lambda parameters shadow the fields, so each value is copied with this. before
        // refresh; later load-more and pull-to-refresh calls then use the same filter.
        searchView.initSearch { queryStr, beginDate, endDate, types, status ->
            this.queryStr =queryStr
            this.beginDate = beginDate
            this.endDate = endDate
            this.types = types
            this.status = status
            refresh(queryStr, beginDate, endDate, types, status)
        }
        searchView.setDateSearchTitle("处理时间")
        navigationBar.title = translate("已办")
        initAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        approvalManager.cancel()
    }

    /**
     * A property initializer, so it already exists when onCreate and onDestroy run, even though it
     * is declared after them.
     */
    private val approvalManager = ApprovalManager()

    override fun onResumeLoadData(isFirst: Boolean) {
        // Only the first call loads data; later resumes keep the current list and scroll position.
        if (!isFirst) {
            return
        }

        refresh(queryStr, beginDate, endDate, types, status)
    }

    /**
     * 上拉加载更多数据
     */
    override fun onLoadMoreRequested() {
        Log.d(TAG, "on Load more requested!")

        // Fewer items than one page means the first page was not full, so paging ends with the
        // footer hidden (true).
        if (pullToRefreshAdapter!!.data.size < PAGE_SIZE) {
            pullToRefreshAdapter!!.loadMoreEnd(true)
        } else {
            // 没有更多数据
            if (mCurrentCounter >= TOTAL_COUNTER) {
                pullToRefreshAdapter!!.loadMoreEnd(mLoadMoreEndGone)//true is gone,false is visible
            } else {
                // Integer division gives the next page: with 10 items loaded it asks for page 2,
                // with 20 for page 3. If TOTAL_COUNTER is 25, then after 25 items the check above
                // ends paging.
                val page = mCurrentCounter / PAGE_SIZE + 1 // 当前页数
                ProgressDialog.Continue.open(this, translate("正在加载数据"))
                approvalManager.getDoneList(page, queryStr, beginDate, endDate, types, status, object : CompletionCallback<ProcessList> {
                    override fun successHandler(result: ProcessList) {
                        ProgressDialog.Continue.close(500)
                        val list = result.getProcessItems ()
                        addMoreData(list)
                        // Swipe refresh is enabled again once a page has been appended.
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

    private fun addMoreData(list: ArrayList<ProcessItem>?) {
        if (list != null) {
            pullToRefreshAdapter!!.addData(list)
            // After an append the counter follows the real item count, not a multiple of
            // PAGE_SIZE.
            mCurrentCounter = pullToRefreshAdapter!!.data.size
            pullToRefreshAdapter!!.loadMoreComplete()
        }

    }

    /**
     * 下拉刷新，重新加载数据
     */
    override fun onRefresh() {
        refresh(queryStr, beginDate, endDate, types, status)
    }

    fun refresh(queryStr: String, beginDate:String, endDate:String, types:String, status:String) {
        emptyLayout.visibility = View.GONE
        mSwipeRefreshLayout.visibility = View.VISIBLE
        // Turns off load-more while page 1 is reloading; refreshTheList turns it back on.
        pullToRefreshAdapter!!.setEnableLoadMore(false)//这里的作用是防止下拉刷新的时候还可以上拉加载
        // Hides the swipe spinner at once, because the progress dialog shows the loading state
        // instead.
        mSwipeRefreshLayout.setRefreshing(false)

        ProgressDialog.Continue.open(this, translate("正在加载数据"))
        approvalManager.getDoneList(1, queryStr, beginDate, endDate, types, status, object : CompletionCallback<ProcessList> {
            override fun successHandler(result: ProcessList) {
                ProgressDialog.Continue.close(500)
                val list = result.getProcessItems ()
                // The server's total item count, which caps further load-more requests.
                TOTAL_COUNTER = result.itemCount
                if (list != null) {
                    refreshTheList(list)
                } else {
                    // A null item list is treated as empty, so the empty layout still appears.
                    refreshTheList(arrayListOf())
                }

            }

            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                showExceptionAlert(e)
            }
        })
    }

    private fun refreshTheList(listData: ArrayList<ProcessItem>) {
        pullToRefreshAdapter!!.setNewData(listData)
        // Set to PAGE_SIZE rather than the list size, so the first load-more asks for page 2. A
        // short first page is caught by the size check in onLoadMoreRequested instead.
        mCurrentCounter = PAGE_SIZE
        pullToRefreshAdapter!!.setEnableLoadMore(true)
        // An empty result swaps the list for the empty layout; the next refresh swaps them back.
        if(listData.size == 0){
            emptyLayout.visibility = View.VISIBLE
            mSwipeRefreshLayout.visibility = View.GONE
            var string = resources.getString(R.string.no_approvaled_data)
            tvEmptyTips!!.text = translate(string)
        }

    }

    private fun initAdapter() {
        pullToRefreshAdapter = PullToRefreshAdapter(2)
        pullToRefreshAdapter!!.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = pullToRefreshAdapter
        // A newly built adapter holds no data here, so the counter starts at 0.
        mCurrentCounter = pullToRefreshAdapter!!.data.size
        pullToRefreshAdapter!!.setOnItemClickListener{ adapter, view, position ->
            handleOnItemClick(view, position)
        }
    }

    /**
     * Reads the tapped item from the adapter's current data and passes its fields to
     * DetailActivity as extras. flow_type is fixed to "1" for this list, and 4369 is the request
     * code.
     */
    public fun handleOnItemClick(view: View?, position: Int){
        val processItem = pullToRefreshAdapter!!.data.get(position)
        val taskKey = processItem.getTaskKey()
        val instanceId = processItem.getInstanceId()
        val taskId = processItem.getTaskId()
        val processDefineId = processItem.getDefineId ()
        val name = processItem.getStatusName()
        val applyUserCode = processItem.getApplyUserCode ()
        val processInstanceName =  processItem.instanceName
        val intent: Intent = Intent(this@ApprovalDoneListActivity, DetailActivity::class.java)
        intent.putExtra("af_applyusercode",applyUserCode)
        intent.putExtra("af_processinstanceid",instanceId)
        intent.putExtra("af_taskid", taskId)
        intent.putExtra("af_taskkey",taskKey)
        intent.putExtra("af_statusname", name)
        intent.putExtra("flow_type","1")
        intent.putExtra("af_processdefineid", processDefineId)
        intent.putExtra("af_processinstancename",processInstanceName)
        startActivityForResult(intent, 4369)
    }

    companion object {
        private val TAG = ApprovalDoneListActivity::class.java.simpleName
        /**
         * Starts the screen with no extras; it needs none, because filters start empty.
         */
        fun startThis(context: Context) {
            val intent = Intent(context, ApprovalDoneListActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked, so any result returned with RESULT_OK reloads page 1
        // with the current filters.
        if (resultCode == RESULT_OK) {
            refresh(queryStr, beginDate, endDate, types, status)
        }
    }
}
