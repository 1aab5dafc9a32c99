/*
 * A vertical XRecyclerView list for form timelines that owns a TimeLineAdapter and forwards
 * pull-to-refresh and load-more gestures to a TimeLineCallBack. Only the three-argument
 * constructor creates the adapter and the listeners; after the one-argument constructor, adapter
 * calls hit a null field. setTimeLineCallBack must run before any refresh or load-more gesture,
 * because the loading listener calls the callback without a null check. It also hands the same
 * callback to the adapter, which then supplies rows.
 */
package com.ixrenix.quarora.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.timeline.adapter.TimeLineAdapter;
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack;

import java.util.List;

public class TimeLineView<E> extends XRecyclerView implements FormViewBehavior<List<E>> {
    /**
     * Page counter for load-more, starting at 0.
     */
    private int pageIndex = 0;
    private TimeLineAdapter timeLineAdapter;
    private TimeLineCallBack timeLineCallBack;

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, boolean pageable, boolean refreshable) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        timeLineAdapter = new TimeLineAdapter(context);
        this.setPullRefreshEnabled(refreshable); // 设置开启pull down刷新
        this.setLoadingMoreEnabled(pageable); //设置开启pull up 加载

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(linearLayoutManager);
        this.setRefreshProgressStyle(22);
        this.setAdapter(timeLineAdapter);

        this.setLoadingMoreEnabled(false);
        this.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                timeLineCallBack.onRefresh();//使用回调函数刷新
            }

            @Override
            public void onLoadMore() {
                // The counter is incremented before the callback, so the first load-more requests
                // page 1, the next page 2, and so on.
                pageIndex++;
                timeLineCallBack.onLoadMore(pageIndex);//使用回调函数加载更多
            }
        });
    }

    public void notifyDataSetChanged() {
        timeLineAdapter.notifyDataSetChanged();
    }

    /**
     * Both the gesture listener and the adapter read this same callback.
     */
    public void setTimeLineCallBack(TimeLineCallBack timeLineCallBack) {
        this.timeLineCallBack = timeLineCallBack;
        this.timeLineAdapter.setOnSectionCallBack(timeLineCallBack);
    }

    @Override
    public void refresh(FormViewData<List<E>> formViewData) {
        timeLineAdapter.notifyDataSetChanged();
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public View getView() {
        return this;
    }
}
