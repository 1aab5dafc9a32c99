/*
 * Footer row of a table. addBottomColumnViews wraps each supplied view in a cell inflated from
 * table_cell_bottom_view, picks the cell background from tableStyle, and records the
 * column-to-view pairs. onMeasure then sizes every cell's content to the tallest content, adding a
 * top line gap in compact style. setTableStyle must run before addBottomColumnViews for the
 * background to apply, while onMeasure reads the style on every pass. Column widths are read from
 * the shared column objects at measure time.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class XWTableBottomLayout extends LinearLayout {

  private int minRowHeight = 0;
  private int cellPadding = 0;
  private int compactLineHeight = 0;
  private Map<XWTableColumn, View> columnViewMap = new HashMap<>();
  /**
   * "compact", "basic" and "simplicity" each select a background; any other value keeps the
   * inflated one. Only "compact" also changes the measured height.
   */
  private String tableStyle = "default"; // compact
  /**
   * Set by the last addBottomColumnViews call; onMeasure indexes it by child position, so it must
   * cover every child.
   */
  List<XWTableColumn> columns;

  public XWTableBottomLayout(Context context) {
    super(context);
    init(context);
  }

  public XWTableBottomLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public XWTableBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * The dimensions are read once at construction, so a later resource change is not picked up.
   */
  private void init(Context context) {
    minRowHeight = (int) this.getResources().getDimension(R.dimen.table_min_row_height);
    cellPadding = (int) this.getResources().getDimension(R.dimen.table_cell_padding);
    compactLineHeight =
        (int) this.getResources().getDimension(R.dimen.table_row_compact_line_height);
  }

  public void addBottomColumnViews(List<XWTableColumn> columns, List<View> columnViews) {
    // Null or empty input leaves the current cells untouched.
    if (columns == null || columns.size() <= 0 || columnViews == null || columnViews.size() <= 0) {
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
                  .inflate(R.layout.table_cell_bottom_view, this, false);

      if ("compact".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_bottom_compact_bg));
      } else if ("basic".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_bottom_basic_bg));
      } else if ("simplicity".equals(tableStyle)) {
        cellLayout.setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cell_bottom_simplicity_bg));
      }

      // add view inside cell
      View view = columnViews.get(i);
      if (columnViews.get(i) != null) {
        // A view can have only one parent, and adding it to the cell while it is still attached
        // elsewhere would throw.
        if (columnViews.get(i).getParent() != null) {
          ((ViewGroup) columnViews.get(i).getParent()).removeView(columnViews.get(i));
        }
        // 单元格padding
        view.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        cellLayout.addView(columnViews.get(i));
      }
      addView(cellLayout);
      // A null view still gets an empty cell and is mapped to null.
      columnViewMap.put(columns.get(i), columnViews.get(i));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int tempWidthMeasureSpec;
    int tempHeightMeasureSpec;

    // 尝试重新计算高度.
    int heightTemp = minRowHeight;

    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      // AT_MOST at the column width lets content wrap inside its column, while UNSPECIFIED height
      // gives its natural height.
      tempWidthMeasureSpec =
          MeasureSpec.makeMeasureSpec(columns.get(i).getWidth(), MeasureSpec.AT_MOST);
      tempHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      // 若布局为RelativeLayout需要设置Params
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getChildAt(0) != null) {
          View childAt = viewGroup.getChildAt(0);
          if (childAt != null) {
            // The content's params are replaced with RelativeLayout params, which the compact
            // branch below relies on when it casts them to set topMargin.
            childAt.setLayoutParams(
                new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            childAt.measure(tempWidthMeasureSpec, tempHeightMeasureSpec);
            heightTemp = Math.max(childAt.getMeasuredHeight(), heightTemp);
          }
        }
      }
    }
    // For example, content 40px tall with a 2px line gives a footer 42px tall.
    if ("compact".equals(tableStyle)) {
      heightTemp += compactLineHeight;
    }
    // 填充剩余区域
    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.getChildAt(0) != null) {
          View childAt = viewGroup.getChildAt(0);
          ViewGroup.LayoutParams paramHeight = childAt.getLayoutParams();
          paramHeight.width = columns.get(i).getWidth();
          if ("compact".equals(tableStyle)) {
            if (view instanceof RelativeLayout && childAt != null) {
              ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin =
                  compactLineHeight;
              // In compact style the content is pushed down by the line height and shortened by
              // the same amount, so its bottom still meets the row: a 42px row with a 2px line
              // gives a margin of 2 and a height of 40.
              childAt.getLayoutParams().height = heightTemp - compactLineHeight;
            }
          } else {
            childAt.getLayoutParams().height = heightTemp;
          }
          view.measure(columns.get(i).getWidth(), heightTemp);
        }
      }
    }
    // Width is taken from the spec size whatever its mode; only the height is computed here.
    setMeasuredDimension(widthSize, heightTemp);
  }

  public Map<XWTableColumn, View> getColumnViewMap() {
    return columnViewMap;
  }

  public void setTableStyle(String tableStyle) {
    this.tableStyle = tableStyle;
  }
}
