/*
 * Each addColumnViews call discards the old cells and builds new ones from two parallel lists,
 * reading the style and expected height set before it, so those setters affect only rows built
 * afterwards. A down touch on the row is reported to the callback, and the usual touch handling
 * then goes on.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.callback.XWRowViewTouchCallback;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;

import java.util.List;

/**
 * A table row: one cell per column, each as wide as its column, all as high as the row (the
 * expected row height when given, else the tallest cell, at least the minimum row height).
 */
public class XWTableRowLayout extends LinearLayout {
    private int expectRowHeight;
    private String tableStyle = "default";
    private XWRowViewTouchCallback xwRowViewTouchCallback;

    public XWTableRowLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public XWTableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setExpectRowHeight(int expectRowHeight) {
        this.expectRowHeight = expectRowHeight;
    }

    public void setTableStyle(String tableStyle) {
        this.tableStyle = tableStyle == null ? "default" : tableStyle;
    }

    public void setXwRowViewTouchCallback(XWRowViewTouchCallback callback) {
        this.xwRowViewTouchCallback = callback;
    }

    /**
     * Only compact, basic and simplicity have their own drawable; default and any other value get
     * cell_content_bg.
     */
    private int cellBackground() {
        if ("compact".equals(tableStyle)) return R.drawable.cell_bottom_compact_bg;
        if ("basic".equals(tableStyle)) return R.drawable.cell_bottom_basic_bg;
        if ("simplicity".equals(tableStyle)) return R.drawable.cell_bottom_simplicity_bg;
        return R.drawable.cell_content_bg;
    }

    public void addColumnViews(List<XWTableColumn> columns, List<View> columnViews) {
        if (columns == null || columnViews == null) return;
        removeAllViews();
        int minHeight = (int) getResources().getDimension(R.dimen.table_min_row_height);
        // A value of 0 or less fixes no height: cells match the row's height instead.
        int height = expectRowHeight > 0 ? expectRowHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        // Stops at the shorter list: five columns with three views give three cells.
        for (int i = 0; i < columns.size() && i < columnViews.size(); i++) {
            XWTableCellLayout cell = new XWTableCellLayout(getContext());
            cell.setMinimumHeight(minHeight);
            cell.setBackground(ContextCompat.getDrawable(getContext(), cellBackground()));
            View view = columnViews.get(i);
            // A null view still gets an empty cell, so later cells stay under their columns.
            if (view != null) {
                // A view can have only one parent, and addView throws if it still has one, so a
                // view moved from another row is detached first.
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columns.get(i).getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                cell.addView(view, lp);
            }
            addView(cell, new LayoutParams(columns.get(i).getWidth(), height));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN reports, once per gesture; the super result is returned unchanged.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && xwRowViewTouchCallback != null) {
            xwRowViewTouchCallback.onRowTouchEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
