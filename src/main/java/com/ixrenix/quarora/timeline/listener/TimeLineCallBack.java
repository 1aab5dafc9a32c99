package com.ixrenix.quarora.timeline.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.quarora.timeline.holder.TimeLineHolder;

/** What the timeline list asks of its owner: its rows, their views and binding, and the paging. */
public interface TimeLineCallBack {
    int getItemCount();

    int getItemViewType(int position);

    View getItemView(ViewGroup parent, int type);

    void buildTimeLineView(int type, int position);

    void buildTimeLineInnerView(LinearLayout timeLineContain, int type, int position);

    void onBindItemHolder(TimeLineHolder holder, int position);

    void onItemClick(int position, View view, int type);

    void onRefresh();

    void onLoadMore(int pageIndex);
}
