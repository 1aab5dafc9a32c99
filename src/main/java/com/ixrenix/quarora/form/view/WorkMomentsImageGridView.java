/*
 * Shows one row of at most columnCount image cells filled from an adapter. setAdapter builds the
 * row, reusing cached item views by index, and asks the adapter to load each image. onMeasure
 * splits the width into equal cells with a fixed gap, and onLayout places them left to right and
 * wires taps to the click listener. When the adapter holds more images than fit, the last cell
 * carries a "+N" overlay for the rest. itemWidth and itemHeight are written in onMeasure and read
 * in onLayout, so layout relies on a prior measure.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.vm.R;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentsImageGridView extends ViewGroup {

    public interface OnImageClickListener {
        void onImageClick(int index, View view);
    }

    public interface WorkMomentsImageGridViewAdapter {
        int getTotalCount();
        void fetchImage(int index, ImageView imageView);
    }

    private int columnCount = 5; // 一行数量默认为5
    private int itemWidth; // 每个格子的宽度
    private int itemHeight; // 每个格子的高度
    /**
     * Set in both constructors to 5dp in pixels, e.g. 10 px at a display density of 2.
     */
    private int itemMargin; // 格子之间的间距
    private WorkMomentsImageGridViewAdapter adapter;
    private OnImageClickListener clickListener;
    /**
     * Item views by position; grows to the largest count shown and is reused by later setAdapter
     * calls.
     */
    private List<WorkMomentsImageGridItemView> imageCache = new ArrayList<>();
    private Context context;

    public WorkMomentsImageGridView(Context context) {
        super(context);
        itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());
        this.context = context;
    }

    public WorkMomentsImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());
        this.context = context;
    }

    public void setImageClickListener(OnImageClickListener listener) {
        clickListener = listener;
    }

    public void setAdapter(WorkMomentsImageGridViewAdapter adapter) {
        this.adapter = adapter;
        // Detaches the previous children first so cached item views can be added again without an
        // existing parent.
        this.removeAllViews();
        if (adapter == null || adapter.getTotalCount() <= 0) {
            return;
        }
        // Example: 8 images and 5 columns give count 5 and totalTipNumber 3, so the fifth cell
        // shows "+3"; 3 images give count 3 and a negative remainder, so no tip shows.
        int count = adapter.getTotalCount() <= columnCount ? adapter.getTotalCount() : columnCount;
        int totalTipNumber = adapter.getTotalCount() - columnCount;
        for (int i = 0; i < count; ++i) {
            WorkMomentsImageGridItemView itemView = getItemView(i);
            // The failure drawable stays as the placeholder until fetchImage puts something else
            // in the ImageView.
            itemView.imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed));
            this.addViewInLayout(itemView, i, itemView.getLayoutParams(), true);
            this.adapter.fetchImage(i, itemView.imageView);
            // Runs for every cell, clearing any overlay a reused view kept from an earlier
            // adapter.
            itemView.setNumberText((i == count - 1 && totalTipNumber > 0) ? totalTipNumber : 0);
        }
        this.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count && i < columnCount; ++i) {
            final WorkMomentsImageGridItemView itemView = (WorkMomentsImageGridItemView) getChildAt(i);
            // Example: 10 px padding, itemWidth 60 and itemMargin 10 put cell 2 at 10 + 70 * 2 =
            // 150.
            int itemLeft = getPaddingLeft() + (itemWidth + itemMargin) * i;
            int itemTop = getPaddingTop();
            itemView.layout(itemLeft, itemTop, itemLeft + itemWidth, itemTop + itemHeight);
            final int index = i;
            // Reattached on each layout pass; index is copied to a final local so the lambda
            // reports this cell's position.
            itemView.setOnClickListener(view -> {
                if (null != clickListener) {
                    clickListener.onImageClick(index, itemView);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount <= 0 || columnCount <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int minViewWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // With no width limit the row falls back to its padding plus suggested minimum, leaving
        // little or no room for cells.
        int maxViewWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? minViewWidth : MeasureSpec.getSize(widthMeasureSpec);
        int maxContentWidth = maxViewWidth - getPaddingLeft() - getPaddingRight();
        // Example: 340 px of content, 5 columns and a 10 px gap give (340 - 40) / 5 = 60 px per
        // cell, and 0.65 of that, 39 px, as the height.
        itemWidth = (maxContentWidth - itemMargin * (columnCount - 1)) / columnCount;
        itemHeight = (int) (itemWidth * 0.65);
        int viewHeight = itemHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(maxViewWidth, viewHeight);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    private WorkMomentsImageGridItemView getItemView(int index) {
        if (index >= imageCache.size()) {
            WorkMomentsImageGridItemView itemView = new WorkMomentsImageGridItemView(context);
            imageCache.add(itemView);
            return itemView;
        }
        return imageCache.get(index);
    }

    public class WorkMomentsImageGridItemView extends LinearLayout {

        public ImageView imageView;
        public TextView txtTipView;
        public View coverView;

        /**
         * Inflates the cell layout into itself and keeps the image, tip text and cover views for
         * binding; images are center-cropped to fill the cell.
         */
        public WorkMomentsImageGridItemView(Context context) {
            super(context);
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            mLayoutInflater.inflate(com.ixrenix.apaas.app.R.layout.widget_work_moments_list_item_image_grid, this, true);
            imageView = findViewById(com.ixrenix.apaas.app.R.id.work_moments_list_item_image);
            txtTipView = findViewById(com.ixrenix.apaas.app.R.id.work_moments_list_item_tip_text);
            coverView = findViewById(com.ixrenix.apaas.app.R.id.work_moments_list_item_cover_view);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * The "+total" text and the cover appear together only for a positive total; the text is
         * written even when hidden.
         */
        public void setNumberText(int total) {
            txtTipView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            coverView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            txtTipView.setText("+" + total);
        }
    }
}
