/*
 * Sizing helpers for table columns. calTableCellActualWidth writes a width onto each XWTableColumn
 * from fixed widths, minimum widths and flex shares, and returns the table width.
 * resetTableColumnWidth later overwrites those widths with what a Yoga layout actually produced.
 * Row height measurement reads the column widths back, and a hit test checks whether a screen
 * point lies inside a view.
 */
package com.ixrenix.apaas.widget.table.util;

import android.content.Context;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.table.model.TextRectInfo;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;

import java.util.List;

public class Utils {
  /** 根据表格配置规则计算单元格实际宽度 */
  public static int calTableCellActualWidth(
      Context context,
      int expectTableWidth,
      int measureTableWidth,
      List<XWTableColumn> tableColumns) {
    int flexUnitValue, tempFlex, tempMinWidth, tempConfigWidth;

    // A non-positive expected width, or one below the measured width, is raised to the measured
    // width, so the table is never narrower than measured.
    if (expectTableWidth <= 0
        || expectTableWidth == 0
        || expectTableWidth < measureTableWidth) {
      expectTableWidth = measureTableWidth;
    }

    // With no columns there is nothing to distribute, so the adjusted width is returned as is.
    if (tableColumns == null) {
      return expectTableWidth;
    }

    int reserveLeftWidth = 0;
    int flexTotal = 0;

    for (int colIndex = 0; colIndex < tableColumns.size(); colIndex++) {
      XWTableColumn column = tableColumns.get(colIndex);

      tempConfigWidth = column.getConfigWidth();
      tempMinWidth = column.getMinWidth();

      //  未配置宽度但配置了最小宽度时，以最小宽度作为配置宽度
      if (tempMinWidth > 0 && tempConfigWidth == 0) {
        column.setConfigWidth(tempMinWidth);
        tempConfigWidth = tempMinWidth;
      }

      // 表格列已经配置宽度
      if (tempConfigWidth > 0) {
        reserveLeftWidth += tempConfigWidth;
        column.setWidth(tempConfigWidth);
      } else { // 表格列需要根据flex单位分配
        tempFlex = column.getFlex();
        // A zero flex becomes 1 on the column itself, so every unsized column gets a nonzero share
        // and flexTotal is positive whenever such a column exists.
        if (tempFlex == 0) {
          tempFlex = 1;
          column.setFlex(1);
        }
        flexTotal += tempFlex;
      }
    }

    // 表格规则规定宽度大于实际预期宽度, 实际宽度为规则规定的宽度
    if (reserveLeftWidth > expectTableWidth) {
      expectTableWidth = reserveLeftWidth;

      for (int colIndex = 0; colIndex < tableColumns.size(); colIndex++) {
        XWTableColumn column = tableColumns.get(colIndex);
        if (column.getConfigWidth() == 0) {
          // 用较大的文本最大宽度测量标题，使标题尽可能显示在同一行
          int maxMininWidth = DensityUtil.dip2px(context, 300);

          TextRectInfo textRect =
              MeasureTextUtil.calculateTextRect(
                  context, column.getTitle(), maxMininWidth);
          column.setWidth(textRect.getWidth());

          expectTableWidth += textRect.getWidth();
        }
      }
    } else { // 剩余宽度
      // The leftover width is split by flex with integer division. For example, 300 left over with
      // flex 1 and 2 gives 100 and 200, while 100 with three flex-1 columns gives 33 each and
      // leaves 1px unused.
      flexUnitValue = expectTableWidth - reserveLeftWidth;

      for (int colIndex = 0; colIndex < tableColumns.size(); colIndex++) {
        XWTableColumn column = tableColumns.get(colIndex);
        if (column.getConfigWidth() == 0) {
          tempFlex = column.getFlex();
          column.setWidth(flexUnitValue * tempFlex / flexTotal);
        }
      }
    }

    return expectTableWidth;
  }

  /** 根据实际测量的布局宽度重置表格各列实际配置宽度 */
  public static void resetTableColumnWidth(
      YogaNode mYogaNode, List<XWTableColumn> tableColumns) {
    // Child i is paired with column i, so tableColumns must have at least as many entries as the
    // node has children.
    if (mYogaNode.getChildCount() <= 0) {
      return;
    }
    for (int i = 0; i < mYogaNode.getChildCount(); i++) {
      YogaNode childCell = mYogaNode.getChildAt(i);
      int childCellWidth = Math.round(childCell.getLayoutWidth());
      XWTableColumn column = tableColumns.get(i);
      column.setWidth(childCellWidth);
    }
  }

  /**
   * The result is the larger of the minimum row height and each view's natural height when capped
   * at its column's width. columns must be indexed in parallel with columnViews.
   */
  public static int measureRowHeight(
      Context context, List<XWTableColumn> columns, List<View> columnViews) {
    int tempWidthMeasureSpec;
    int tempHeightMeasureSpec;
    int measureRowHeight =
        (int) context.getResources().getDimension(R.dimen.table_min_row_height);
    for (int columnIndex = 0; columnIndex < columnViews.size(); columnIndex++) {
      View columnView = columnViews.get(columnIndex);
      tempWidthMeasureSpec =
          View.MeasureSpec.makeMeasureSpec(
              columns.get(columnIndex).getWidth(), View.MeasureSpec.AT_MOST);
      tempHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      columnView.measure(tempWidthMeasureSpec, tempHeightMeasureSpec);
      measureRowHeight = Math.max(columnView.getMeasuredHeight(), measureRowHeight);
    }
    return measureRowHeight;
  }

  /** 判断当前坐标是不是在View的区域范围内 */
  public static boolean isTouchPointInView(View view, float x, float y) {
    if (view == null) {
      return false;
    }
    int[] location = new int[2];
    // The bounds are in screen coordinates, so x and y must be raw screen positions such as
    // MotionEvent.getRawX/getRawY.
    view.getLocationOnScreen(location);
    int left = location[0];
    int top = location[1];
    int right = left + view.getMeasuredWidth();
    int bottom = top + view.getMeasuredHeight();
    return y >= top && y <= bottom && x >= left && x <= right;
  }
}
