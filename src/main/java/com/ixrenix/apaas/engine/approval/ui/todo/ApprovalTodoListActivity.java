/*
 * Shows the user's pending approval tasks as a paged, pull-to-refresh list with a keyword search
 * box and a date-range filter. Every reload goes through refresh, which fetches page 1 for the
 * current queryStr, beginDate and endDate, stores the server's total in TOTAL_COUNTER and replaces
 * the adapter data. Scrolling to the end calls onLoadMoreRequested, which works out the next page
 * from mCurrentCounter and appends the results through addMoreData. The first resume checks the
 * flow categories before the first load and reveals the create button only if any exist. A global
 * observer marks the list stale so that the next resume reloads it.
 */
package com.ixrenix.apaas.engine.approval.ui.todo;

import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList;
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
import com.ixrenix.apaas.engine.approval.ui.done.ApprovalDoneListActivity;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity;
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType;
import com.ixrenix.apaas.engine.approval.ui.processtype.FlowTypeActivity;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;

// 待办列表

public class ApprovalTodoListActivity extends NavigationActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ApprovalTodoListActivity.class.getSimpleName();

    /**
     * Total item count reported by the last page-1 load. 18 only holds until the first successful
     * refresh overwrites it, and load more stops once mCurrentCounter reaches this value.
     */
    private int TOTAL_COUNTER = 18;
    /**
     * Page size assumed by the paging arithmetic. It has to match the number of items the server
     * returns per page, or the computed page numbers skip or repeat items.
     */
    private int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    private com.ixrenix.apaas.engine.approval.ui.todo.PullToRefreshAdapter pullToRefreshAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Number of items treated as loaded. It is divided by PAGE_SIZE to pick the next page to
     * request.
     */
    private int mCurrentCounter = 0;
    /**
     * Passed to loadMoreEnd when the total is reached; false keeps the end-of-list footer visible.
     */
    private boolean mLoadMoreEndGone = false;
    private RelativeLayout emptyLayout;
    private TextView tvEmptyTips;
    private Button btnRefresh;
    /**
     * Search text kept in sync by the text watcher. Every refresh, load more, date change and
     * refresh-button press reuses it, so paging stays on the same filter.
     */
    private String queryStr = "";

    private EditText editText;
    private String beginDate = "";
    private String endDate = "";

    private DateRangeView dateRangeView;
    /**
     * Set by the global observer and cleared on the next resume that is not the first one.
     */
    private boolean isNeedRefresh = false;

    /**
     * One manager issues every request on this screen, so onDestroy can cancel whatever is still
     * in flight.
     */
    private ApprovalManager approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_todolist);

        btnRefresh = findViewById(R.id.btnRefresh);
        emptyLayout = findViewById(R.id.empty_layout);
        tvEmptyTips = findViewById(R.id.emptyTips);
        // The empty view starts hidden. Only displayEmptyListTip shows it, and each refresh hides
        // it again.
        emptyLayout.setVisibility(View.GONE);

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        // 设置刷新按钮监听
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button on the empty view reloads with the current search text and
                // dates.
                refresh(queryStr, beginDate, endDate);
            }
        });

        mRecyclerView = findViewById(R.id.approval_pull_to_refresh_rv_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getNavigationBar().setTitle(MultiLanguageKt.translate("待办列表"));
        getNavigationBar().setHiddenRightButton(false);
        getNavigationBar().setRightButton(MultiLanguageKt.translate("查看已办"));
        getNavigationBar().setRightButton(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                startCheckDoneActivity();
            }
        });

        Button button = findViewById(R.id.new_button);
        button.setText(MultiLanguageKt.translate("新建流程"));
        View container = findViewById(R.id.button_container);
        // The create button stays hidden until onResumeLoadData finds at least one flow category.
        container.setVisibility(View.GONE);

        button.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                startNewDoActivity();
            }
        });

        // initAdapter needs mRecyclerView to be assigned above, because it attaches both the
        // adapter and the load-more listener to it.
        initAdapter();
        configSearchEditText();

        // The observer only sets a flag rather than reloading at once, so the reload waits until
        // this screen is resumed again.
        GlobalObservable.INSTANCE.addObserver(RefreshTodoList.observerKey, obj -> {
            isNeedRefresh = true;
            return null;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the global registry from calling into a destroyed activity.
        // Cancelling stops pending requests whose callbacks would touch its views.
        GlobalObservable.INSTANCE.deleteObserver(RefreshTodoList.observerKey);
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean firstTime) {
        // Later resumes reload only when the observer has flagged a change. The flag is cleared
        // first, so one notification yields one reload.
        if (!firstTime) {
            if (isNeedRefresh) {
                isNeedRefresh = false;
                refresh(queryStr, beginDate, endDate);
            }
            return;
        }
        // On the first resume the category check runs before the list load, and refresh is reached
        // only from its success handler. On failure only the alert appears and the list stays
        // empty.
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getFlowCategoryDetail(new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] result) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // Any returned category reveals the create button. An empty array leaves the
                // button hidden, but the list still loads.
                if (result.length > 0) {
                    View container = findViewById(R.id.button_container);
                    container.setVisibility(View.VISIBLE);
                }
                refresh(queryStr, beginDate, endDate);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
            }
        });
    }

    //加载更多
    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "on Load more requested!");

        // Fewer than PAGE_SIZE items loaded means the first page was already the last one, so
        // loading ends with the footer hidden.
        if (pullToRefreshAdapter.getData().size() < PAGE_SIZE) {
            pullToRefreshAdapter.loadMoreEnd(true);
            return;
        }
        // Once the loaded count reaches the server total, no further page is requested.
        if (mCurrentCounter >= TOTAL_COUNTER) {
            pullToRefreshAdapter.loadMoreEnd(mLoadMoreEndGone);
        } else {
            // 计算所要加载的页码
            int nextPageNumber = mCurrentCounter / PAGE_SIZE + 1;

            // Example with PAGE_SIZE 10 and a total of 25. After refresh the counter is 10, so
            // page 10/10+1 = 2 is requested. After it is appended the counter is 20 and page 3
            // follows. At 25 the counter equals the total and loading ends.
            ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
            approvalManager.getTodoList(nextPageNumber, queryStr, beginDate, endDate, new CompletionCallback<ProcessList>() {

                @Override
                public void successHandler(ProcessList result) {
                    ProgressDialog.Continue.INSTANCE.close(500L);
                    // 返回的数据list
                    ArrayList<ProcessItem> res = result.getProcessItems();
                    addMoreData(res);
                }

                @Override
                public void failHandler(Exception e) {
                    ProgressDialog.Continue.INSTANCE.close();
                    // loadMoreFail puts the footer into its failed state, so the same page can be
                    // requested again.
                    pullToRefreshAdapter.loadMoreFail();
                    ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
                }
            });
        }
    }

    // add最新的数据到原有list中，并触发adapter改变，告诉adapter数据加载完毕
    private void addMoreData(ArrayList<ProcessItem> newDataList) {
        // The counter is taken from the adapter's real size rather than incremented, so after a
        // short last page it equals the actual item count. A null list leaves the counter and the
        // footer state unchanged.
        if (newDataList != null) {
            pullToRefreshAdapter.addData(newDataList);
            mCurrentCounter = pullToRefreshAdapter.getData().size();
            pullToRefreshAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        refresh(queryStr, beginDate, endDate);
    }

    /**
     * Always requests page 1 with the given filters and replaces the whole list. Callers pass the
     * fields queryStr, beginDate and endDate.
     */
    public void refresh(String queryStr, String beginDate, String endDate) {
        emptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // Load more is switched off while page 1 is in flight, so a scroll cannot request a later
        // page of the old list. refreshTheList turns it back on, so after a failed refresh it
        // stays off until a refresh succeeds.
        pullToRefreshAdapter.setEnableLoadMore(false);
        // The swipe spinner stops at once; the progress dialog shows the loading state instead.
        mSwipeRefreshLayout.setRefreshing(false);

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        approvalManager.getTodoList(1, queryStr, beginDate, endDate, new CompletionCallback<ProcessList>() {
            @Override
            public void successHandler(ProcessList result) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // 返回的数据list
                ArrayList<ProcessItem> res = result.getProcessItems();
                int total = result.getItemCount();
                // The reported item count becomes the limit that onLoadMoreRequested checks
                // against.
                TOTAL_COUNTER = total;
                // 向refresh的List中添加数据，执行此操作后会自动调用convert函数把新数据填入view
                refreshTheList(res);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
            }
        });
    }

    private void refreshTheList(ArrayList<ProcessItem> listData) {

        // setNewData replaces the data instead of appending to it, which drops any pages loaded
        // under the old filter.
        pullToRefreshAdapter.setNewData(listData);

        // The first page is counted as a full PAGE_SIZE, so the next load more asks for page 2. A
        // shorter first page is caught by the size check in onLoadMoreRequested.
        mCurrentCounter = PAGE_SIZE;
        pullToRefreshAdapter.setEnableLoadMore(true);

        // A null or empty result swaps the list for the empty-state view with its refresh button.
        if (listData == null || listData.size() == 0) {
            displayEmptyListTip();
        }
    }

    private void displayEmptyListTip() {
        emptyLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        tvEmptyTips.setText(MultiLanguageKt.translate(getResources().getString(R.string.no_approvaling_data)));
    }

    // 初始化adapter
    private void initAdapter() {
        // false selects the to-do mode, in which each row shows the creation time.
        pullToRefreshAdapter = new com.ixrenix.apaas.engine.approval.ui.todo.PullToRefreshAdapter(false);
        pullToRefreshAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(pullToRefreshAdapter);
        // The new adapter starts with an empty list, so the counter starts at 0.
        mCurrentCounter = pullToRefreshAdapter.getData().size();
        pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                handleOnItemClick(view, position);
            }
        });
    }


    /**
     * search bar 设置
     */
    private void configSearchEditText() {
        editText = findViewById(R.id.formview_searchbar_edt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only stores the text. A search runs on Enter, on a date selection or on
                // any other refresh.
                queryStr = editable.toString();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean res = false;
                // Only the key-down half of Enter is handled, so one press triggers one search;
                // returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    queryStr = editText.getText().toString();
                    refresh(queryStr, beginDate, endDate);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    res = true;
                }
                return res;
            }
        });

        dateRangeView = findViewById(R.id.date_range);
        dateRangeView.setCallback(new DateRangeView.Callback() {
            @Override
            public void onDateSelected(String startDate, String endDate) {
                // The chosen range is stored for later paging, and the list refreshes at once with
                // the current search text.
                beginDate = startDate;
                ApprovalTodoListActivity.this.endDate = endDate;
                refresh(queryStr, beginDate, ApprovalTodoListActivity.this.endDate);
            }
        });
    }

    private void startCheckDoneActivity() {
        Intent intent = new Intent(this, ApprovalDoneListActivity.class);
        startActivity(intent);
    }

    private void startNewDoActivity() {
        Intent intent = new Intent(this, FlowTypeActivity.class);
        startActivity(intent);
    }

    protected void handleOnItemClick(View view, int position) {
        // position indexes the adapter's current data, which is the list the user sees.
        ProcessItem item = pullToRefreshAdapter.getData().get(position);

        String taskKey = item.getTaskKey();
        String processInstanceId = item.getInstanceId();
        String taskId = item.getTaskId();
        String processDefineId = item.getDefineId();
        String statusName = item.getStatusName();
        String applyUserCode = item.getApplyUserCode();
        String processInstanceName = item.getInstanceName();

        Intent intent = null;

        // Tasks keyed af_initiatetask open NewNoApplyActivity. Every other key, including a null
        // one, opens DetailActivity.
        if (taskKey != null && taskKey.equals("af_initiatetask")) {
            intent = new Intent(this, NewNoApplyActivity.class);
        } else {
            intent = new Intent(this, DetailActivity.class);
        }

        // Both target screens receive the same extras, and flow_type is always "0" from this list.
        intent.putExtra("af_applyusercode", applyUserCode);
        intent.putExtra("af_processinstanceid", processInstanceId);
        intent.putExtra("af_taskid", taskId);
        intent.putExtra("af_taskkey", taskKey);
        intent.putExtra("af_statusname", statusName);
        intent.putExtra("flow_type", "0");
        intent.putExtra("af_processdefineid", processDefineId);
        intent.putExtra("af_processinstancename", processInstanceName);

        startActivity(intent);
    }

}
