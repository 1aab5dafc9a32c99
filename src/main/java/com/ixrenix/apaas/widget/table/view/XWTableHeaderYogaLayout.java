/*
 * Header row laid out by the Yoga flex engine through YogaLayoutS. onMeasure caps the node width
 * from the spec or a preset table width, gives it an effectively unbounded height with a minimum
 * row height, and computes the layout. If the last child then reaches past the allowed width, it
 * removes the width caps and computes again so every column fits. The measured size is the rounded
 * Yoga result, so setExpectTableWidth must be called before measuring to take effect.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.widget.R;

/** 表头布局 */
public class XWTableHeaderYogaLayout extends YogaLayoutS {
  private int minRowHeight;
  /**
   * A positive value replaces the spec width as the target; 0 means the spec size is used.
   */
  private int expectTableWidth;

  public XWTableHeaderYogaLayout(Context context) {
    super(context);
    init(context);
  }

  public XWTableHeaderYogaLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public XWTableHeaderYogaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void addColumnView(View subView, LayoutParams layoutParams) {
    this.addView(subView, layoutParams);
  }

  private void init(Context context) {
    minRowHeight = (int) this.getResources().getDimension(R.dimen.table_min_row_height);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    onMeasureCreateLayout(widthMeasureSpec, heightMeasureSpec);

    // 执行正常测量流程
    setMeasuredDimension(
        Math.round(getYogaNode().getLayoutWidth()),
        Math.round(getYogaNode().getLayoutHeight()));
  }

  private void onMeasureCreateLayout(int widthMeasureSpec, int heightMeasureSpec) {
    int tempWidthMeasureSpec = widthMeasureSpec;
    int tempHeightMeasureSpec = heightMeasureSpec;

    final int widthSize = MeasureSpec.getSize(tempWidthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    final int widthMode = MeasureSpec.getMode(tempWidthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(tempHeightMeasureSpec);
    // For example, expectTableWidth 800 with a spec width of 600 gives 800, and expectTableWidth 0
    // gives 600.
    final int temp_width_size = (expectTableWidth > 0) ? (expectTableWidth) : widthSize;

    // An UNSPECIFIED width mode sets neither width nor max width, leaving any values already on
    // the node.
    if (widthMode == MeasureSpec.EXACTLY) {
      getYogaNode().setWidth(temp_width_size);
    }
    if (widthMode == MeasureSpec.AT_MOST) {
      getYogaNode().setMaxWidth(temp_width_size);
    }

    // 需要用无限大值参与布局计算
    getYogaNode().setHeight(1E21F);
    getYogaNode().setMinHeight(minRowHeight);

    getYogaNode().calculateLayout(1E21F, 1E21F);

    // 判断是否所有标签都能够显示在当前布局内
    if (getYogaNode().getChildCount() <= 0) {
      return;
    }

    // The last child's right edge is compared with the allowed width to detect overflow.
    YogaNode childAt = getYogaNode().getChildAt(getYogaNode().getChildCount() - 1);
    float right = childAt.getLayoutX() + childAt.getLayoutWidth();
    if (right > temp_width_size) {
      // The second pass lifts both width caps, so the measured width can exceed what the spec
      // offered.
      getYogaNode().setWidth(1E21F);
      getYogaNode().setMaxWidth(1E21F);

      getYogaNode().calculateLayout(1E21F, 1E21F);
    }
  }

  public void setExpectTableWidth(int expectTableWidth) {
    this.expectTableWidth = expectTableWidth;
  }
}
