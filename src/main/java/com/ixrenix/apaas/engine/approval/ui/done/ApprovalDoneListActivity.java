/*
 * Shows a paged, pull-to-refresh list of ProcessItem entries fetched through
 * ApprovalManager.getDoneList, filtered by a search string and a begin/end date. refresh loads
 * page 1, replaces the adapter data and records the server's item count. onLoadMoreRequested then
 * appends later pages, deriving each page number from mCurrentCounter, until that count reaches
 * TOTAL_COUNTER. The search box, date view, refresh button and swipe all route through refresh.
 * They share queryStr, beginDate and endDate, so appended pages use the same filters as the first.
 * Each request opens the progress dialog and closes it in both callbacks. Tapping a row opens
 * DetailActivity for that item.
 */
package com.ixrenix.apaas.engine.approval.ui.done;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem;
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.DateRangeView;
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.approval.ui.todo.PullToRefreshAdapter;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;

public class ApprovalDoneListActivity extends NavigationActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static String TAG = "ApprovalDoneListActivity";

    /**
     * Starts at 18, but each successful first-page load overwrites it with the server's item
     * count; load more stops once mCurrentCounter reaches it.
     */
    private int TOTAL_COUNTER = 18;
    /**
     * Page length used both to derive the next page number and to judge that a first page shorter
     * than this has no further pages.
     */
    private int PAGE_SIZE = 10;

    // refresh
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PullToRefreshAdapter pullToRefreshAdapter;

    // loading more
    private int mCurrentCounter = 0;
    /**
     * Passed to loadMoreEnd once the total is reached, so that case passes false, where the
     * short-first-page case passes true.
     */
    private boolean mLoadMoreEndGone = false;

    // empty layout, for when no approval should be shown.
    private RelativeLayout emptyLayout;

    // search feature
    private EditText editText;
    /**
     * Updated on every keystroke by the text watcher, so a load-more request uses the current box
     * text even before Enter is pressed.
     */
    private String queryStr = "";

    // date range feature
    private DateRangeView dateRangeView;
    /**
     * Empty until a range is picked in the date view; kept in fields so later pages reuse the
     * range of the first page.
     */
    private String beginDate ="";
    private String endDate = "";

    private Button btnRefresh;
    private TextView tvEmptyTips ;

    private ApprovalManager approvalManager = new ApprovalManager();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.approval_activity_donelist);

        btnRefresh = findViewById(R.id.btnRefresh);
        emptyLayout = findViewById(R.id.empty_layout);
        tvEmptyTips = findViewById(R.id.emptyTips);
        emptyLayout.setVisibility(View.GONE);

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(queryStr,beginDate,endDate);
            }
        });

        mRecyclerView = findViewById(R.id.approval_pull_to_refresh_rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getNavigationBar().setTitle(MultiLanguageKt.translate("已办列表"));

        // Must follow the lookup of mRecyclerView and its layout manager, since initAdapter binds
        // the adapter and load-more listener to that view.
        initAdapter();
        configSearchEditText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the manager's requests when the screen closes; their callbacks use this
        // activity's views and dialog.
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isFirstOnResume) {
        // Only the first resume triggers a load; later returns keep the list as it was, leaving
        // reloads to swipe, button, search and date changes.
        if (!isFirstOnResume) return;

        refresh(queryStr, beginDate, endDate);
    }

    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "on Load more requested!");
        // A first page shorter than PAGE_SIZE means there is nothing further, so load more ends at
        // once without a request.
        if (pullToRefreshAdapter.getData().size() < PAGE_SIZE) {
            pullToRefreshAdapter.loadMoreEnd(true);
        } else {
            if (mCurrentCounter >= TOTAL_COUNTER) {
                pullToRefreshAdapter.loadMoreEnd(mLoadMoreEndGone);
            } else {
                // Derives the page from the item count: right after a refresh mCurrentCounter is
                // PAGE_SIZE, giving 10/10+1 = 2; with 20 items loaded it gives 20/10+1 = 3.
                int nextPage = mCurrentCounter/PAGE_SIZE + 1;
                ProgressDialog.Continue.INSTANCE.open(ApprovalDoneListActivity.this, MultiLanguageKt.translate("正在加载数据"));
                approvalManager.getDoneList(nextPage, queryStr, beginDate, endDate, new CompletionCallback<ProcessList>() {
                    @Override
                    public void successHandler(ProcessList result) {
                        ProgressDialog.Continue.INSTANCE.close(500L);
                        ArrayList<ProcessItem> infoLists = result.getProcessItems();
                        addMoreData(infoLists);

                        mSwipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void failHandler(Exception e) {
                        ProgressDialog.Continue.INSTANCE.close();
                        // Puts the footer in its failed state instead of leaving it loading.
                        pullToRefreshAdapter.loadMoreFail();
                        ExceptionAlertKt.showExceptionAlert(ApprovalDoneListActivity.this, e);
                    }
                });
            }
        }
    }

    private void addMoreData(ArrayList<ProcessItem> data) {
        // A null page changes nothing, including the load-more state; otherwise the counter
        // becomes the full adapter size, which sets the next page number.
        if (data != null) {
            pullToRefreshAdapter.addData(data);
            mCurrentCounter = pullToRefreshAdapter.getData().size();
            pullToRefreshAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        refresh(queryStr,beginDate,endDate);
    }


    /**
     * Reloads page 1 with the given filters and replaces the list; the parameters shadow the date
     * fields, and every caller passes the current field values.
     */
    public void refresh(String query, String beginDate, String endDate) {

        if (emptyLayout != null){
            emptyLayout.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);


        // Load more is off while page 1 is in flight, so a scroll cannot request a later page
        // meanwhile; only refreshTheList turns it back on, so after a failure it stays off until a
        // later refresh succeeds.
        pullToRefreshAdapter.setEnableLoadMore(false);
        // The swipe spinner stops at once because the progress dialog shows the loading state
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getDoneList(1, query, beginDate,endDate, new CompletionCallback<ProcessList>() {
            @Override
            public void successHandler(ProcessList result) {

                ProgressDialog.Continue.INSTANCE.close(500L);

                ArrayList<ProcessItem> infoLists = result.getProcessItems();
                int itemCount = result.getItemCount();
                // The server's item count becomes the bound that onLoadMoreRequested compares the
                // loaded count against.
                TOTAL_COUNTER = itemCount;
                refreshTheList(infoLists);

            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalDoneListActivity.this, e);
            }
        });
    }


    private void refreshTheList(ArrayList<ProcessItem> listData) {

        pullToRefreshAdapter.setNewData(listData);
        // Set to PAGE_SIZE rather than the list size, so the next load more asks for page 2
        // however many items page 1 returned.
        mCurrentCounter = PAGE_SIZE;

        // enable load more.
        pullToRefreshAdapter.setEnableLoadMore(true);

        // A null or empty result swaps the list for the empty layout; refresh reverses this at its
        // start.
        if (listData == null || listData.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);

            tvEmptyTips.setText(MultiLanguageKt.translate(getResources().getString(R.string.no_approvaled_data)));
        }
    }

    private void initAdapter() {
        pullToRefreshAdapter = new PullToRefreshAdapter(true);
        pullToRefreshAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(pullToRefreshAdapter);
        mCurrentCounter = pullToRefreshAdapter.getData().size();

        pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                handleOnItemClick(view, position);
            }
        });
    }

    private void configSearchEditText() {
        editText = findViewById(R.id.formview_searchbar_edt);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                queryStr = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press does not refresh
                // twice; returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_DOWN == event.getAction()) {
                    queryStr = editText.getText().toString() ;
                    refresh(queryStr, beginDate, endDate);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        dateRangeView = findViewById(R.id.date_range);
        dateRangeView.setCallback(new DateRangeView.Callback() {
            @Override
            public void onDateSelected(String begin, String end) {
                // The fields are set before refreshing so later pages and searches keep this
                // range.
                beginDate = begin;
                endDate = end;
                refresh(queryStr, begin, end);
            }
        });
    }

    void handleOnItemClick(View view, int position) {

        // The position indexes the adapter's current data, the same list that refresh replaces and
        // load more extends.
        ArrayList<ProcessItem> cardInfos = (ArrayList<ProcessItem>) pullToRefreshAdapter.getData();
        ProcessItem cardInfo = cardInfos.get(position);

        String taskKey = cardInfo.getTaskKey();
        String flowInstanceId = cardInfo.getInstanceId();
        String taskId = cardInfo.getTaskId();
        String definitionId = cardInfo.getDefineId();
        String statusName = cardInfo.getStatusName();
        String applyUsreCode = cardInfo.getApplyUserCode();
        String instanceName = cardInfo.getInstanceName();

        // Carries the item's identifiers as extras for DetailActivity, with flow_type set to 1 for
        // this list.
        Intent intent = new Intent(ApprovalDoneListActivity.this, DetailActivity.class);
        intent.putExtra("af_applyusercode", applyUsreCode);
        intent.putExtra("af_processinstanceid", flowInstanceId);
        intent.putExtra("af_taskid", taskId);
        intent.putExtra("af_taskkey", taskKey);
        intent.putExtra("af_statusname", statusName);
        intent.putExtra("flow_type", "1"); // 1: 表示已办
        intent.putExtra("af_processdefineid", definitionId);
        intent.putExtra("af_processinstancename",instanceName);
        startActivity(intent);
    }
}
