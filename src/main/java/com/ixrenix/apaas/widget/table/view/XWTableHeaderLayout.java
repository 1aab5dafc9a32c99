/*
 * Header row of a table. addColumnViews wraps each header view in a cell inflated from
 * table_cell_header_view, gives both the view and the cell the column's current width, picks a
 * background from tableStyle, and records the column-to-view pairs. The layout consumes touches on
 * itself and passes each drag step, as a raw-pixel offset, to a HeaderTouchListener. Widths are
 * applied only when views are added, so a column width change needs another addColumnViews call.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 表头布局 */
public class XWTableHeaderLayout extends LinearLayout {
  private int compactLineHeight = 0;
  private Map<XWTableColumn, View> columnViewMap = new HashMap<>();
  /**
   * "compact", "basic" and "simplicity" select backgrounds at add time; any other value keeps the
   * inflated one.
   */
  private String tableStyle = "default"; // compact
  List<XWTableColumn> columns;
  /**
   * Last raw touch position, updated on down and after every move, so the offsets reported are per
   * event rather than from the gesture start.
   */
  private int lastX;
  private int lastY;
  private HeaderTouchListener headerTouchListener;

  public XWTableHeaderLayout(Context context) {
    super(context);
    init(context);
  }

  public XWTableHeaderLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public XWTableHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    compactLineHeight =
        (int) this.getResources().getDimension(R.dimen.table_row_compact_line_height);
  }

  public void addColumnViews(List<XWTableColumn> columns, List<View> columnViews) {
    // Null or empty input leaves the current cells untouched.
    if (columnViews == null || columnViews.size() == 0 || columns == null || columns.size() <= 0) {
      return;
    }

    this.columns = columns;

    // Only the child views are cleared; columnViewMap keeps earlier entries whose column keys are
    // not reused.
    removeAllViews();

    // add views and cells
    for (int i = 0; i < columns.size(); i++) {
      // add cell
      XWTableCellLayout cellLayout =
          (XWTableCellLayout)
              LayoutInflater.from(getContext())
                  .inflate(R.layout.table_cell_header_view, this, false);

      if ("compact".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_header_compact_bg));
      } else if ("basic".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_header_basic_bg));
      } else if ("simplicity".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_header_simplicity_bg));
      }

      // add view inside cell
      if (columnViews != null && columnViews.size() > 0) {
        View columnView = columnViews.get(i);
        if (columnView != null) {
          // A view can have only one parent, so it is detached from any former one before being
          // added to the cell.
          if (columnViews.get(i).getParent() != null) {
            ((ViewGroup) columnViews.get(i).getParent()).removeView(columnViews.get(i));
          }
          // The column width is fixed into the layout params here; later changes to the column's
          // width do not reach this view.
          cellLayout.addView(
              columnViews.get(i),
              new RelativeLayout.LayoutParams(
                  columns.get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
      }
      addView(
          cellLayout,
          new LayoutParams(columns.get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
      // Views are looked up by column index, so columnViews needs at least as many entries as
      // columns; a null view is mapped to null.
      columnViewMap.put(columns.get(i), columnViews.get(i));
    }
  }

  public Map<XWTableColumn, View> getColumnViewMap() {
    return columnViewMap;
  }

  public void setTableStyle(String tableStyle) {
    this.tableStyle = tableStyle;
  }

  /** 加表头监听 */
  public void setHeaderTouchListener(HeaderTouchListener headerTouchListener) {
    this.headerTouchListener = headerTouchListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Raw screen coordinates keep the offsets consistent even if this layout moves while the
    // finger drags.
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        {
          lastX = x;
          lastY = y;
          break;
        }
      case MotionEvent.ACTION_MOVE:
        {
          // For example, a down at (100, 50) followed by a move to (90, 50) reports touch(-10, 0),
          // and the next move is measured from (90, 50).
          int offsetX = x - lastX;
          int offsetY = y - lastY;
          if (headerTouchListener != null) {
            headerTouchListener.touch(offsetX, offsetY);
          }
          lastX = x;
          lastY = y;
          break;
        }
      case MotionEvent.ACTION_UP:
        {
          break;
        }
      default:
        break;
    }
    // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture coming
    // to this view.
    return true;
  }

  /**
   * Receives the pixel offset of each move event from the previous touch position.
   */
  public interface HeaderTouchListener {
    void touch(int unitX, int unitY);
  }
}
