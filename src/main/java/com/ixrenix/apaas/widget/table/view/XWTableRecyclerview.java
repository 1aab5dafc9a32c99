/*
 * Renders a table's body rows as a RecyclerView that can size itself to its content and pass taps
 * on to form cells. When flex is 0, onMeasure adds up every row's height and hands the total to an
 * XWTableLayoutManager. Each row's height is expectRowHeight when that is positive; otherwise the
 * adapter lays out one reused row view against the header's Yoga node. Two touch callbacks share
 * currentTouchView: onInterceptTouchEvent picks the cell content under a down event. On the
 * matching up event, onTouchEvent calls handleNestedScroll on that view when the finger moved
 * sideways less than the touch slop. Flings run at half the requested velocity.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.adapter.XWTableRowViewAdapter;
import com.ixrenix.apaas.widget.table.layoutmanager.XWTableLayoutManager;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.Utils;

import java.util.List;

public class XWTableRecyclerview extends RecyclerView {
    /**
     * Only the value 0 switches onMeasure to content-sized height; the default -1 and any other
     * value use the normal RecyclerView measurement.
     */
    private int flex = -1;
    private XWTableHeaderYogaLayout headerYogaLayout;
    private List<XWTableColumn> columns;
    /**
     * Scratch row view, inflated once and reused for every row measurement; it is never attached
     * to this list.
     */
    private XWTableRowLayout tableRowLayout;

    /**
     * Fixed height per row used by the content-sized measurement; zero or negative means each row
     * is measured through the adapter instead.
     */
    private int expectRowHeight;

    public void setColumns(List<XWTableColumn> columns) {
        this.columns = columns;
    }

    public List<XWTableColumn> getColumns() {
        return columns;
    }

    public void setFlex(int flex) {
        this.flex = flex;
    }

    public void setHeaderYogaLayout(XWTableHeaderYogaLayout headerYogaLayout) {
        this.headerYogaLayout = headerYogaLayout;
    }

    public void setExpectRowHeight(int expectRowHeight) {
        this.expectRowHeight = expectRowHeight;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Halves both velocities so flings travel less far, e.g. 3000 px/s becomes 1500; the int
        // cast truncates toward zero.
        int factorX = (int) (velocityX * 0.5);
        int factorY = (int) (velocityY * 0.5);
        return super.fling(factorX, factorY);
    }

    public XWTableRecyclerview(@NonNull Context context) {
        super(context);
        init(context);
    }

    public XWTableRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableRecyclerview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Device-scaled distance under which a down-to-up motion counts as a tap in onTouchEvent.
     */
    private int touchSlop;
    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        XWTableRowViewAdapter adapter = (XWTableRowViewAdapter) getAdapter();
        // In content-sized mode the height is the sum of all rows and the incoming heightSpec is
        // ignored. For example, 10 rows with expectRowHeight 48 give 480 px, and no adapter or no
        // items give 0.
        if (flex == 0) {
            int tHeight = 0;
            if (tableRowLayout == null) {
                tableRowLayout = (XWTableRowLayout) LayoutInflater.from(getContext())
                        .inflate(R.layout.table_row_view, null, false);
            }
            if(adapter != null) {
                for (int i = 0; i< adapter.getItemCount(); i++) {
                    // When rows are measured through the adapter, headerYogaLayout must already be
                    // set, because its Yoga node is passed in for each row.
                    int rowHeight = expectRowHeight <= 0 ? adapter.measureRowHeight(tableRowLayout, i, headerYogaLayout.getYogaNode()) : expectRowHeight;
                    tHeight = tHeight + rowHeight;
                }
            }
            // The layout manager is given the same total that this view measures itself to.
            if (getLayoutManager() != null && getLayoutManager() instanceof XWTableLayoutManager) {
                ((XWTableLayoutManager) getLayoutManager()).setRvLayoutHeight(tHeight);
            }
            int height = MeasureSpec.makeMeasureSpec(tHeight, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthSpec, height);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    private int mLastX = 0;
    private int mLastY = 0;
    private View currentTouchView = null;
    // Intercepts the down event when the touched cell view handles nested scrolling itself and has no focus
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Kept for the whole gesture so that the up event in onTouchEvent acts on the view
                // found at the down event; it is null when no cell content lies under the finger.
                currentTouchView = getTouchViewFromRowLayout(e);
                if(currentTouchView instanceof FormViewBehavior) {
                    boolean needHandle = ((FormViewBehavior) currentTouchView).needHandleNestedScroll();
                    // Returning true takes the gesture away from the child, so the following
                    // events go to this list's onTouchEvent; a focused view keeps getting its
                    // touches directly.
                    if(needHandle && !currentTouchView.hasFocus()) {
                        return true;
                    } else {
                        return super.onInterceptTouchEvent(e);
                    }
                } else {
                    return super.onInterceptTouchEvent(e);
                }
            case MotionEvent.ACTION_MOVE:
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                return super.onInterceptTouchEvent(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Raw screen coordinates keep the tap test independent of any scrolling of this list
        // during the gesture.
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        int action = MotionEventCompat.getActionMasked(e);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                int deltaX = x - mLastX;
                // Only sideways travel is compared, so with a slop of 8 a 3 px horizontal drift
                // counts as a tap whatever the vertical movement.
                if (Math.abs(deltaX) < touchSlop) {
                    if (currentTouchView instanceof FormViewBehavior) {
                        boolean needHandle = ((FormViewBehavior) currentTouchView).needHandleNestedScroll();
                        if (needHandle) {
                            FormViewBehavior formViewBehavior = (FormViewBehavior) currentTouchView;
                            formViewBehavior.handleNestedScroll();
                        }
                    }
                }
                break;
        }
        // Every event still reaches the RecyclerView's own handling, so scrolling works whatever
        // the tap check above decides.
        return super.onTouchEvent(e);
    }

    private View getTouchViewFromRowLayout(MotionEvent e) {
        // findChildViewUnder takes coordinates local to this list, while the per-cell hit test
        // below uses raw screen coordinates.
        View view = findChildViewUnder(e.getX(), e.getY());
        if (view instanceof XWTableRowLayout) {
            for (int i = 0; i < ((XWTableRowLayout) view).getChildCount(); i++) {
                if (((XWTableRowLayout) view).getChildAt(i) instanceof XWTableCellLayout) {
                    XWTableCellLayout tableCellLayout = (XWTableCellLayout) ((XWTableRowLayout) view).getChildAt(i);
                    // Only the first child of each cell is tested, and the first cell containing
                    // the point wins; a child that is not a row gives null.
                    View touchView = tableCellLayout.getChildAt(0);
                    if(Utils.isTouchPointInView(touchView, e.getRawX(), e.getRawY())) {
                        return touchView;
                    }
                }
            }
        }
        return null;
    }
}
