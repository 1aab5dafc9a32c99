/*
 * A vertical pull-to-refresh list built on XRecyclerView that keeps its data in a SectionAdapter
 * and forwards data changes and removals to it. Pull-to-refresh and load-more events go to an
 * OnRecyclerViewListener with a page number. The caller answers with refresh(List) to replace the
 * data or loadMore(List) to append to it. setRecyclerViewListener must be called before those
 * events can occur, since the loading listener uses it unchecked.
 */
package com.ixrenix.apaas.sectionlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.sectionlist.adapter.SectionAdapter;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

public class SectionList extends XRecyclerView {

    //从第一位开始加载，在加载下一页时index加
    private int pageIndex = 0;

    private OnRecyclerViewListener onRecyclerViewListener;

    private SectionAdapter sectionAdapter;

    public SectionList(Context context, boolean refreshable, final boolean pageable) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        //初始化条目数据
        ArrayList<RecyclerViewData> data = new ArrayList<RecyclerViewData>();

        // The adapter starts with an empty list, so nothing shows until refresh(List) or loadMore
        // supplies data.
        sectionAdapter = new SectionAdapter(context, data);
        // 是否启动下拉刷新
        setPullRefreshEnabled(refreshable);
        // 是否启动加载更多数据
        setLoadingMoreEnabled(pageable);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(linearLayoutManager);
        this.addItemDecoration(new SectionItemDecoration(context, 1, pageable));
        // 设置下拉刷新ProgressStyle
        setRefreshProgressStyle(22);
        this.setAdapter(sectionAdapter);
        setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                onRecyclerViewListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the call, so the first load-more after construction or after
                // refresh(List) asks for page 1.
                pageIndex++;
                onRecyclerViewListener.onLoadMore(pageIndex);
            }
        });
    }

    public void refresh(List<RecyclerViewData> data) {
        sectionAdapter.setAllDatas(data);
        // Resetting to 0 restarts paging for the new data set, so the next load-more asks for page
        // 1 again.
        pageIndex = 0;
    }

    /**
     * 刷新已删除、添加了行/组、内部数据修改了
     */
    @Override
    public void refresh() {
        // Only notifies the adapter. Use this after data held by the adapter was changed in place;
        // refresh(List) replaces the data instead.
        sectionAdapter.notifyDataSetChanged();
    }

    public void loadMore(List<RecyclerViewData> data) {
        sectionAdapter.addShowingDatas(data);
    }

    public void setRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
        // The same listener also receives item clicks from the adapter.
        sectionAdapter.setOnItemClickListener(onRecyclerViewListener);
    }

    public void removeGroupByPos(int removePos) {
        sectionAdapter.removeGroupByPos(removePos);
    }

    public void removeChildByPos(int groupPosition, int childPosition) {
        // Removes one row, named by group and row index, through the two-argument removeGroupByPos
        // overload.
        sectionAdapter.removeGroupByPos(groupPosition, childPosition);
    }

    public void removeGroups(List<Integer> removeList) {
        sectionAdapter.removeGroups(removeList);
    }

    public void removeRows(List<int[]> removeList) {
        sectionAdapter.removeRows(removeList);
    }

    public RecyclerViewData getGroupData(int groupPos) {
        return sectionAdapter.getGroupData(groupPos);
    }

    public List<RecyclerViewData> getData() {
        return sectionAdapter.getAllData();
    }

    public View getRecyclerView(){
        return this;
    }

}
