/*
 * Item decoration for a grid RecyclerView whose items are GroupNavigationModel entries arranged in
 * groups. getItemOffsets reserves space above the first row, above any row whose first cell starts
 * a new group id, and below the last row. onDraw then paints into those gaps: a filled band edged
 * with the top and bottom drawables plus the group name at each group start, and a closing strip
 * under the last row. Both passes read the same gridmodels list and spanCount, so the list must
 * match the adapter's data and the span count the layout manager's.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel;

import java.util.List;

/**
 * RecyclerView.Adapter
 * 中的数据展示
 * 可以使用这个 方法
 */

public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {

    /**
     * These sizes default to 1 and are replaced by pixel values converted from dp in the
     * three-argument constructor.
     */
    private int firstLineHeight = 1;//第一条线的高度

    private int mDividerHeight = 1;//分隔线高度
    private int mdHeight = 1;//文字背景高度

    private int styleHeight = 1;//bottom和top线高

    private int spanCount = 4;//个数

    private int titleMargin = 10;//标题的边距


    private Paint mPaint;//分割颜色
    private Paint cornerPaint;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int mOrientation;

    private Drawable topDivider;

    private Drawable bottomDivider;


    /**
     * Set only by the three-argument constructor; getItemOffsets and drawing index into it without
     * a null check, so decorations built with the two-argument constructor alone have no data.
     */
    private List<GroupNavigationModel> gridmodels;

    public RecyclerViewGridDivider(Context context, int orientation) {

        // Any value other than VERTICAL or HORIZONTAL throws IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {

            throw new IllegalArgumentException("请输入正确的参数！");

        }

        mOrientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);

        mDivider = a.getDrawable(0);

        // The drawable is read before recycle returns the TypedArray to the framework.
        a.recycle();

    }


    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);
        // With spanCount 4, itemPosition 9 gives firstItemPosition 9 - 9 % 4 = 8, so every cell of
        // a row gets the same top offset and the row stays level.
        int itemPosition = parent.getChildAdapterPosition(view);

        int firstItemPosition = itemPosition - itemPosition % spanCount;
        //给view设置padding值
        int top = 0;

        if (firstItemPosition == 0) {
            // The first row always gets firstLineHeight (30dp in the three-argument setup) above
            // it for the first group's title.
            top = firstLineHeight;

        } else if (firstItemPosition % spanCount == 0) {//第一列
            if (firstItemPosition - spanCount >= 0) {
                // Compares the group of this row's first cell with the first cell of the row
                // above; a change reserves mDividerHeight (50dp) for the header drawn in
                // drawGroupGridHorizontal.
                if (gridmodels.get(firstItemPosition).getGroupid() != gridmodels.get(firstItemPosition - spanCount).getGroupid()) {
                    top = mDividerHeight;
                }
            }
        }

        // With 10 items and spanCount 4, the row starting at 8 gives 8 + 4 = 12 > 10, so that row
        // gets styleHeight below it for the closing strip while the row at 4 (8 > 10 false) does
        // not.
        if ((firstItemPosition) + spanCount > gridmodels.size()) {//最后一行

            outRect.set(0, top, 0, styleHeight);

        } else {

            outRect.set(0, top, 0, 0);

        }

    }


    @Override

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDraw(c, parent, state);

        drawGroupGridHorizontal(c, parent);

    }


    @Deprecated
    private void drawHorizontal(Canvas c, RecyclerView parent) {

        final int left = parent.getPaddingLeft();

        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;

            final int bottom = top + mDividerHeight;

            if (mDivider != null) {

                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(c);

            }

            if (mPaint != null) {

                c.drawRect(left, top, right, bottom, mPaint);

            }

        }

    }

    private void drawGroupGridHorizontal(Canvas c, RecyclerView parent) {

        final int left = parent.getPaddingLeft();

        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // Steps through attached children by spanCount, treating each visited child as the first
        // cell of a row, the same row start getItemOffsets uses.
        for (int i = 0; i < childCount; i = i + spanCount) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // textTop is the cell's top edge, which is both the bottom of the reserved gap and the
            // baseline of the group name.
            final int textTop = child.getTop() - params.topMargin;

            final int top = textTop - mDividerHeight;

            int position = parent.getChildAdapterPosition(child);

            // getChildAdapterPosition returns -1 for a child without an adapter position, which
            // ends the pass.
            if (position > gridmodels.size() || position < 0)
                break;

            int groupid = gridmodels.get(position).getGroupid();

            String groupName = gridmodels.get(position).getGroupName();

            if (position == 0) {//第一列

                /**
                 * 这里需要把班级标题单独设置
                 */
                c.drawText(groupName, left + titleMargin, textTop, txtPaint);


                /**
                 * 先绘制图片
                 */

                int topPosition = textTop - firstLineHeight;

                // The band starts firstLineHeight above the cell and is styleHeight (10dp) tall;
                // it is filled with mPaint and then covered by topDivider.
                int bottomPostion = topPosition + styleHeight;

                c.drawRect(left, topPosition, right, bottomPostion, mPaint);

                topDivider.setBounds(left, topPosition, right, bottomPostion);

                topDivider.draw(c);

            } else {

                if (position - spanCount >= 0) {

                    // Same group-change test as getItemOffsets, so a header is drawn only where
                    // space was reserved for it.
                    if (groupid != gridmodels.get(position - spanCount).getGroupid()) {

                        c.drawText(groupName, left + titleMargin, textTop, txtPaint);

                        /**
                         * 绘制班级高度
                         */
                        int bottomPostion = top + mdHeight;

                        // In a 50dp gap starting at top, the band covers top to top + 30dp:
                        // bottomDivider takes its first 10dp, closing the previous group,
                        // topDivider its last 10dp, opening the next, and the name sits on the
                        // baseline at top + 50dp.
                        c.drawRect(left, top, right, bottomPostion, mPaint);


                        bottomDivider.setBounds(left, top, right, top + styleHeight);

                        bottomDivider.draw(c);

                        topDivider.setBounds(left, bottomPostion - styleHeight, right, bottomPostion);

                        topDivider.draw(c);
                    }


                }

            }

            // Same last-row test as getItemOffsets; the strip fills the styleHeight space reserved
            // below that row.
            if (position + spanCount > gridmodels.size()) {

                int top1 = child.getBottom() + params.bottomMargin;

                c.drawRect(left, top1, right, top1 + styleHeight, mPaint);

                bottomDivider.setBounds(left, top1, right, top1 + styleHeight);

                bottomDivider.draw(c);
            }

        }

    }

    @Deprecated
    private void drawVertical(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();

        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;

            final int right = left + mDividerHeight;

            if (mDivider != null) {

                mDivider.setBounds(left, top, right, bottom);

                mDivider.draw(c);

            }

            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private TextPaint txtPaint;

    /**
     * Converts every gap and margin from dp to pixels: 30dp first header, 50dp group gap, 30dp
     * band, 10dp strips and a 5dp title margin; span count and data come from the caller.
     */
    public RecyclerViewGridDivider(Context context, int spanCount, List<GroupNavigationModel> data) {
        // Delegating with HORIZONTAL passes the orientation check and loads mDivider.
        this(context, LinearLayoutManager.HORIZONTAL);

        this.gridmodels = data;

        /**
         * 单位像素
         */
        firstLineHeight = DisplayUtil.dp2px(30);

        mDividerHeight = DisplayUtil.dp2px(50);

        mdHeight = DisplayUtil.dp2px(30);

        styleHeight = DisplayUtil.dp2px(10);

        titleMargin = DisplayUtil.dp2px(5);

        this.spanCount = spanCount;

        initTextPaint(context);

        // mPaint fills the header bands and the last-row strip.
        initDividerPaint(context, Color.parseColor("#f5f6fa"));

        initCornerPaint(context, Color.parseColor("#3FB838"));

        // Both drawables are drawn without null checks, so they must load here before any draw
        // pass.
        bottomDivider = ContextCompat.getDrawable(context, R.drawable.grid_bottom_style);

        topDivider = ContextCompat.getDrawable(context, R.drawable.grid_top_style);


    }

    /**
     * 初始化文本样式
     *
     * @param context
     */
    private void initTextPaint(Context context) {
        // 初始化字体样式
        int textHeight = DisplayUtil.sp2px(15);
        // Text size comes from 15sp; anti-aliasing smooths the group names drawn in
        // drawGroupGridHorizontal.
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextSize(textHeight);

    }

    /**
     * 初始化分割线颜色
     *
     * @param context
     * @param color
     */
    private void initDividerPaint(Context context, int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * 初始化分割角度颜色
     *
     * @param context
     * @param color
     */
    private void initCornerPaint(Context context, int color) {
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(color);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

}
