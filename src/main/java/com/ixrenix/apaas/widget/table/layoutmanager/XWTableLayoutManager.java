package com.ixrenix.apaas.widget.table.layoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the table rows out one below the other, each as wide as the table; when the table is wider
 * than the list, a horizontal drag moves the rows sideways, except their first freezeColumns
 * cells, which stay in place.
 */
public class XWTableLayoutManager extends LinearLayoutManager {
    public interface RvAdapterChangedListener {
        void onAdapterChanged();
    }

    private final int tableWidth;
    private int freezeColumns;
    private int flex = -1;
    private int mHorizontalOffset;
    private int rvLayoutHeight;
    private RvAdapterChangedListener rvAdapterChangedListener;

    public XWTableLayoutManager(Context context, int tableWidth) {
        super(context, VERTICAL, false);
        this.tableWidth = tableWidth;
    }

    public void setFreezeColumns(int freezeColumns) {
        this.freezeColumns = freezeColumns;
    }

    public void setFlex(int flex) {
        this.flex = flex;
    }

    public void setRvAdapterChangedListener(RvAdapterChangedListener listener) {
        this.rvAdapterChangedListener = listener;
    }

    public void setmHorizontalOffset(int offset) {
        this.mHorizontalOffset = offset;
    }

    public void setRvLayoutHeight(int rvLayoutHeight) {
        this.rvLayoutHeight = rvLayoutHeight;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        mHorizontalOffset = 0;
        if (rvAdapterChangedListener != null) rvAdapterChangedListener.onAdapterChanged();
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        lp.width = Math.max(tableWidth, getWidth());
        // A fresh layout puts the row's cells back in place before the sideways offset is applied.
        child.forceLayout();
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        super.layoutDecoratedWithMargins(child, left, top, left + child.getMeasuredWidth(), bottom);
        shiftRow(child, mHorizontalOffset);
    }

    /**
     * Moves the movable part of one row by distance (positive: content goes left).
     */
    private void shiftRow(View row, int distance) {
        if (distance == 0) return;
        if (freezeColumns > 0 && row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = freezeColumns; i < group.getChildCount(); i++) {
                group.getChildAt(i).offsetLeftAndRight(-distance);
            }
            for (int i = 0; i < Math.min(freezeColumns, group.getChildCount()); i++) {
                group.getChildAt(i).setZ(1f);
            }
        } else {
            row.offsetLeftAndRight(-distance);
        }
    }

    /**
     * Moves every shown row's movable part by distance; the frozen part stays.
     */
    public void offsetFreezeColumnHorizontal(int distance) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && freezeColumns > 0) {
                child.offsetLeftAndRight(distance);
                shiftRow(child, distance);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return tableWidth > getWidth();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, tableWidth - getWidth());
        int target = Math.max(0, Math.min(max, mHorizontalOffset + dx));
        int distance = target - mHorizontalOffset;
        if (distance == 0) return 0;
        mHorizontalOffset = target;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) shiftRow(child, distance);
        }
        return distance;
    }

    @Override
    public boolean canScrollVertically() {
        return flex != 0 && super.canScrollVertically();
    }
}
