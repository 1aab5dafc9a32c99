/*
 * A ViewPager whose height follows its tallest child page, falling back to a 50dp minimum when no
 * child reports any height.
 */
package com.ixrenix.apaas.widget.view.memberpicker.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {

    private float minHeight;

    public WrapContentHeightViewPager(Context context) {
        super(context);
        initMinHeight();
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMinHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the pager's width spec and an UNSPECIFIED height, so it
            // reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            // With no children, or only zero-height ones, the 50dp minimum is used, truncated to
            // whole pixels.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)minHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts 50dp to pixels for the current screen, e.g. 100px at density 2.0; both constructors
     * call it before any measuring.
     */
    private void initMinHeight(){
        //设置最小高度 为50dp
        minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    }

}
