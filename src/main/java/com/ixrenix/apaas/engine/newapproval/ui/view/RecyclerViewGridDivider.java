/*
 * Decorates a grid RecyclerView whose items are grouped, reserving space around each group and
 * painting group headers there. getItemOffsets adds space above the first row, above any row whose
 * first item's group id differs from that of the row above, and below the last row. onDraw then
 * fills that same space through drawGroupGridHorizontal with gray bands, the top and bottom style
 * drawables and the group name. Both depend on rows starting at adapter positions that are
 * multiples of spanCount, and on gridmodels, spanCount and the style drawables set by the
 * three-argument constructor.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.List;

public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute, read in the constructor to load mDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Theme list divider, drawn only by drawHorizontal and drawVertical; it is null when the theme
     * defines none, which both methods check.
     */
    private Drawable mDivider;

    /**
     * 顶部Text字体画笔
     */
    private TextPaint txtPaint;
    /**
     * 线的轮廓颜色
     */
    private Paint mPaint;
    /**
     * 第一行的gouped view 的样式 的颜色
     */
    private Paint cornerPaint;
    /**
     * 第一行的gouped view 的高度(标题垂直居中)
     */
    private int firstLineHeight = 1;
    /**
     * 其它行的gouped view 的样式 的高度
     */
    private int mDividerHeight = 1;
    /**
     * 文字 加 分割的样式
     */
    private int mdHeight = 1;
    /**
     * 分割的样式高度
     */
    private int styleHeight = 1;
    /**
     * Columns per row; row starts are computed as position - position % spanCount, so it must
     * match the layout manager's span count.
     */
    private int spanCount = 4; // 每行列数
    /**
     * 内容view 需要左对齐title 的左边距离
     */
    private int titleMargin = 10; // 距离

    /**
     * 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    private int mOrientation;

    /**
     * Style drawable that closes a group; it and topDivider are loaded only by the three-argument
     * constructor and are drawn by drawGroupGridHorizontal.
     */
    private Drawable bottomDivider;
    private Drawable topDivider;

    /**
     * Item models indexed by adapter position; group ids decide where group breaks fall, and group
     * names become the drawn titles.
     */
    private List<AppGridModel> gridmodels; //分组的数据 model

    /**
     * Rejects any orientation other than vertical or horizontal and loads the theme divider;
     * gridmodels is left null here and is set only by the three-argument constructor.
     */
    public RecyclerViewGridDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Finds the adapter position of the row's first item: with spanCount 4, position 9 has
        // column 1 and row start 8.
        int position = parent.getChildAdapterPosition(view);
        int left_count =  position % spanCount;
        int first_line_count = position - left_count;

        int decoration = 0;
        // The first row reserves firstLineHeight above it for the first group's title.
        if(first_line_count == 0){
            decoration = firstLineHeight;
        }
        else if(first_line_count%spanCount == 0){
            // A later row gets mDividerHeight above it only when its first item's group id differs
            // from that of the first item one row up; with 4 columns, the row at 8 compares items
            // 8 and 4.
            if(first_line_count - spanCount >= 0){
            String group_index = gridmodels.get(first_line_count).getGroupId();
            String last_group_index = gridmodels.get(first_line_count-spanCount).getGroupId();
            if(!TextUtils.equals(group_index, last_group_index)){
                decoration = mDividerHeight;
            }}
        }

        // Only the last row gets styleHeight below it. Example: 10 items with 4 per row; the row
        // starting at 8 gives 12 >= 10.
        if( first_line_count + spanCount >= gridmodels.size()){
            outRect.set(0, decoration, 0, styleHeight);
        }
        else{
            outRect.set(0, decoration, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // ItemDecoration.onDraw runs before the children are drawn, so the bands and titles fill
        // the offset space and sit beneath the items.
        drawGroupGridHorizontal(c,parent);
    }

    @Deprecated()
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Draws a strip mDividerHeight tall below every visible child across the padded width,
        // using the divider drawable and, when set, the fill paint.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //DIVIDER的绘制范围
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

    private void drawGroupGridHorizontal(Canvas c, RecyclerView parent){
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Visits every spanCount-th visible child and treats each one as the start of a row;
        // models are looked up by adapter position, not by visible index.
        for (int i = 0; i < childCount; i=i+spanCount) {

            //卡片背景的绘制范围
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Top of the row including its margin; titles use it as the text baseline, so they sit
            // in the reserved gap above the row.
            final int top = child.getTop() - params.topMargin;

            final int preTop = top - mDividerHeight; // 分组分割区域的顶部

            //title的绘制范围
            int childs =  parent.getChildAdapterPosition(child);
            String group_id = gridmodels.get(childs).getGroupId(); //分组id
            String group_name = gridmodels.get(childs).getGroupName(); //分组名称
            // First row: a styleHeight band at the top of the firstLineHeight gap, painted gray
            // and overlaid with the top style.
            if (childs == 0){
                c.drawText(group_name,left +titleMargin,top,txtPaint); // 添加标题
                //圆角之间的分割(第一行层级分割样式)
                int firtTop = top - firstLineHeight;
                int firstBottom = firtTop + styleHeight;
                c.drawRect(left ,firtTop  , right, firstBottom, mPaint);
                topDivider.setBounds(left,firtTop,right,firstBottom);
                topDivider.draw(c);
            }else if ((childs - spanCount >=0) && !TextUtils.equals(group_id, gridmodels.get(childs-spanCount).getGroupId())){ //其它分割由下一个layout高度进行绘制(加上title int左边的距离)

                // Group break: the gap above is mDividerHeight. With the defaults of 50dp, 30dp
                // and 10dp, the gray band covers preTop to preTop+30dp, the bottom style closes
                // the previous group in its first 10dp, and the top style opens the new group in
                // its last 10dp. The 20dp left above the row holds the title.
                c.drawText(group_name,left+titleMargin,top,txtPaint); // 添加标题

                //圆角之间的分割(层级分割样式)
                c.drawRect(left ,preTop  , right, preTop + mdHeight, mPaint);
                bottomDivider.setBounds(left,preTop,right,preTop + styleHeight);
                bottomDivider.draw(c);

                topDivider.setBounds(left,preTop + mdHeight - styleHeight,right,preTop + mdHeight);
                topDivider.draw(c);
            }


            //分组的第一行到中间行的绘制范围(四周的绘制)
            if ( childs + spanCount >= gridmodels.size()){ //item的背景绘制和偏下的范围绘制
                // Last row: the styleHeight gap that getItemOffsets reserves below it gets a gray
                // band and the bottom style.
                int bottom = child.getBottom()+params.bottomMargin;
                int firstBottom = bottom + styleHeight;

                //最后一行的层级分割样式
                c.drawRect(left ,bottom  , right, firstBottom, mPaint);
                bottomDivider.setBounds(left,bottom,right,firstBottom);
                bottomDivider.draw(c);
            }

        }

    }

    @Deprecated
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Vertical counterpart: a strip mDividerHeight wide to the right of each child, spanning
        // the padded height.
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

    public RecyclerViewGridDivider(Context context, int spanCount, List<AppGridModel> models)
    {
        // Chains to the two-argument constructor for the theme divider, then replaces the 1px
        // defaults with dp-based sizes.
        this(context, LinearLayoutManager.HORIZONTAL);
        gridmodels = models;

        firstLineHeight = DisplayUtil.dp2px(30.0F); // 第一行的非grid 的自定义view 的高度
        mDividerHeight = DisplayUtil.dp2px(50.0F); // 不同组之间距离
        mdHeight = DisplayUtil.dp2px(30.0F);
        styleHeight = DisplayUtil.dp2px(10.0F); // 圆角
        titleMargin = DisplayUtil.dp2px(5.0F);
        this.spanCount = spanCount;

        int gray = Color.parseColor("#f5f6fa");
        int b =  Color.parseColor("#3FB838"); // #3FB838 绿色边框



        // The paints must exist before any draw pass; mPaint receives the gray fill used for every
        // band.
        initTextPaint(context);
        initDividerPaint(context,gray);
        initCornerPaint(context,b);

        // Style drawables used by drawGroupGridHorizontal for group tops and bottoms.
        bottomDivider = ContextCompat.getDrawable(context,R.drawable.grid_bottom_style);
        topDivider = ContextCompat.getDrawable(context,R.drawable.grid_top_style);
    }

    private void initTextPaint(Context context){
        // Title text size, converted from sp to pixels by DisplayUtil.
        int textSize = DisplayUtil.sp2px(15.0F);
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextSize(textSize);
    }

    private void initDividerPaint(Context context,int color){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }
    private void initCornerPaint(Context context,int color){
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(color);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

}
