/*
 * A ViewPager whose height wraps its content instead of filling the parent. onMeasure measures
 * every child with an unconstrained height, takes the tallest, and forces that as an exact height.
 * It falls back to a 50dp minimum when no child reports any height, such as before pages are
 * added.
 */
package com.ixrenix.quarora.tagselect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {


    /**
     * Minimum height in pixels, set by both constructors before any measure pass.
     */
    private float minHeight=0;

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

        int maxChildHeight=0;

        for(int i=0;i<this.getChildCount();i++){
            View child=this.getChildAt(i);
            // UNSPECIFIED height lets each child report its natural height rather than being
            // clipped to the parent's spec.
            child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            int h=child.getMeasuredHeight();
            if(h>maxChildHeight){
                maxChildHeight=h;
            }
        }

        if(maxChildHeight!=0){
            heightMeasureSpec=MeasureSpec.makeMeasureSpec(maxChildHeight,MeasureSpec.EXACTLY);
        }else {
            // At a display density of 2.0 the 50dp fallback becomes exactly 100 pixels.
            heightMeasureSpec=MeasureSpec.makeMeasureSpec((int)minHeight,MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 初始化最小高度
     */
    private void initMinHeight() {
        minHeight=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
    }
}
