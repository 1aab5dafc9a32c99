/*
 * A vertical pull-to-refresh list built on XRecyclerView that shows items supplied by a
 * SectionCallBack through a SectionListAdapter. The constructor wires the adapter, layout manager,
 * item decoration and loading listener. setSectionCallBack then connects the callback both to this
 * view's refresh and load-more events and to the adapter.
 */
package com.ixrenix.apaas.section.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.section.adapter.SectionListAdapter;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.sectionlist.SectionItemDecoration;

public class SectionListView extends XRecyclerView {

    // 从第一位开始加载，在加载下一页时index加
    private int pageIndex = 0;
    private SectionCallBack sectionCallBack;
    private SectionListAdapter sectionAdapter;

    public SectionListView(Context context, boolean refreshable, final boolean pageable) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        sectionAdapter = new SectionListAdapter(context);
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
        // The listener uses sectionCallBack without a null check, so setSectionCallBack must be
        // called before the user can pull to refresh or scroll to the end.
        setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                sectionCallBack.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // pageIndex is incremented before the call, so the first load-more passes 1.
                // Nothing in this class resets it, so a refresh does not restart paging.
                pageIndex++;
                sectionCallBack.onLoadMore(pageIndex);
            }
        });
    }

    public void notifyDataSetChanged(){
        sectionAdapter.notifyDataSetChanged();
    }

    public void setSectionCallBack(SectionCallBack sectionCallBack) {
        this.sectionCallBack = sectionCallBack;
        sectionAdapter.setOnSectionCallBack(sectionCallBack);
    }


    public View getRecyclerView(){
        return this;
    }
}
