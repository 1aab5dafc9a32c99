/*
 * Paged, pull-to-refresh list of visit records that a form component can host through
 * FormViewBehavior. A swipe resets the page index to 0 and calls the owner's onRefresh, and
 * reaching the end increments the index and calls onLoadMore with it. The owner answers with
 * refresh for the first page or append for later pages. It then calls headerEndRefresh or
 * setSwipeRefresh(false) to stop the spinner. When canRefresh is false, swipe and load-more are
 * both turned off and data arrives only through refresh.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListView extends LinearLayout implements FormViewBehavior<List<VisitRecord>> {

    private SwipeRefreshLayout swipeRefreshLayout;
    private OnRequireListener onRequireListener;
    private RecyclerView groupList;
    private List<VisitRecord> visitRecords;
    private GroupListAdapter groupListAdapter;
    /**
     * Zero-based page counter: page 0 is the refresh page, so the first load-more asks for 1.
     */
    private int index = 0;

    private boolean canRefresh;
    private VisitItemView.OnVisitItemClickListener itemClickListener;


    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The listeners and canRefresh are assigned before init, because init reads them to build the
     * adapter and to pick the refresh setup.
     */
    public GroupListView(Context context, OnRequireListener onRequireListener,
                         VisitItemView.OnVisitItemClickListener itemClickListener,boolean canRefresh) {
        super(context);
        this.onRequireListener = onRequireListener;
        this.itemClickListener = itemClickListener;
        visitRecords = new ArrayList<>();
        this.canRefresh = canRefresh;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.group_list_view, this, true);
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        groupList = findViewById(R.id.visit_group_list);
        groupList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        groupListAdapter = new GroupListAdapter(visitRecords,itemClickListener);
        groupListAdapter.bindToRecyclerView(groupList);
        groupListAdapter.disableLoadMoreIfNotFullPage();
        groupListAdapter.setEmptyView(R.layout.empty_view);
        if (canRefresh) {
            // Shows the spinner at once and expects the owner's first load to end it through
            // headerEndRefresh or setSwipeRefresh(false).
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    index = 0;
                    onRequireListener.onRefresh();
                }
            });

            groupListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    ++index;
                    onRequireListener.onLoadMore(index);
                }
            }, groupList);
        } else {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
            groupListAdapter.setEnableLoadMore(false);
        }
    }

    public void headerEndRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refresh(FormViewData<List<VisitRecord>> listFormViewData) {
        if (listFormViewData != null) {
            List<VisitRecord> visitRecordList = listFormViewData.getValue();
            // Replaces the whole list. In refresh mode, loadMoreComplete then re-arms load-more so
            // that the next scroll to the end can request another page.
            groupListAdapter.setNewData(visitRecordList);
            if (canRefresh) {
                groupListAdapter.loadMoreComplete();
            }
        }
    }

    public void setEnableLoadMore(boolean canLoadMore) {
        groupListAdapter.setEnableLoadMore(canLoadMore);
    }

    /**
     * Adds a page after the current rows. A page shorter than pageSize marks the end, so no
     * further load-more fires. For example, with pageSize 20, a page of 7 rows calls loadMoreEnd
     * and a page of 20 rows calls loadMoreComplete.
     */
    public void append(FormViewData<List<VisitRecord>> listFormViewData, int pageSize) {
        List<VisitRecord> visitRecordList = listFormViewData.getValue();
        groupListAdapter.addData(visitRecordList);

        if (visitRecordList.size() < pageSize) {
            //如果不够一页,显示没有更多数据布局
            groupListAdapter.loadMoreEnd();
        } else {
            groupListAdapter.loadMoreComplete();
        }
    }

    public void setSwipeRefresh(boolean isRefreshOn){
        swipeRefreshLayout.setRefreshing(isRefreshOn);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean b) {

    }

    public interface OnRequireListener {
        void onRefresh();

        void onLoadMore(int index);
    }
}
