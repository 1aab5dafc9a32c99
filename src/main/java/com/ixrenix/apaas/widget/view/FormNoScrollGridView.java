package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid as tall as all its rows, for grids placed inside a scrolling page.
 */
public class FormNoScrollGridView extends GridView {
    public FormNoScrollGridView(Context context) {
        super(context);
    }

    public FormNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormNoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
