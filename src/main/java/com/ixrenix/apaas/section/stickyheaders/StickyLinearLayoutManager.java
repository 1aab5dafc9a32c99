package com.ixrenix.apaas.section.stickyheaders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A vertical LinearLayoutManager that pins the header of the section at the top of the list once
 * that header has scrolled out, and lets the next header push it up. The pinned copy is taken off
 * before every layout and scroll and put back afterwards, so the list itself lays out as usual.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {
    private final AdapterDataProvider provider;
    private View stickyView;

    public StickyLinearLayoutManager(Context context, AdapterDataProvider provider) {
        super(context);
        this.provider = provider;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachSticky(recycler);
        super.onLayoutChildren(recycler, state);
        if (!state.isPreLayout()) attachSticky(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachSticky(recycler);
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        attachSticky(recycler);
        return scrolled;
    }

    // The pinned copy is the last child, so it is set aside while the last visible row is looked up.
    @Override
    public int findLastVisibleItemPosition() {
        if (stickyView != null) detachView(stickyView);
        int position = super.findLastVisibleItemPosition();
        if (stickyView != null) attachView(stickyView);
        return position;
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        if (stickyView != null) detachView(stickyView);
        int position = super.findLastCompletelyVisibleItemPosition();
        if (stickyView != null) attachView(stickyView);
        return position;
    }

    private void detachSticky(RecyclerView.Recycler recycler) {
        if (stickyView == null) return;
        removeAndRecycleView(stickyView, recycler);
        stickyView = null;
    }

    private static boolean isHeader(List<?> data, int position) {
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeaderModel;
    }

    private void attachSticky(RecyclerView.Recycler recycler) {
        List<?> data = provider.getAdapterData();
        if (data == null || getChildCount() == 0 || getOrientation() != VERTICAL) return;
        int firstPosition = getPosition(getChildAt(0));
        int header = firstPosition;
        while (header >= 0 && !isHeader(data, header)) header--;
        // no section above, or its header is still (partly) on screen
        if (header < 0 || findViewByPosition(header) != null) return;
        View view = recycler.getViewForPosition(header);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        int height = getDecoratedMeasuredHeight(view);
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != view && isHeader(data, getPosition(child)) && getPosition(child) > header) {
                top = Math.min(top, getDecoratedTop(child) - height);
                break;
            }
        }
        layoutDecorated(view, getPaddingLeft(), top, getPaddingLeft() + getDecoratedMeasuredWidth(view), top + height);
        stickyView = view;
    }
}
