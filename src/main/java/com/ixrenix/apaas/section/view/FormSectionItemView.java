/*
 * A LinearLayout that reports each touch event passing through it to an optional listener; the
 * adapter uses this to signal touches on group and row items.
 */
package com.ixrenix.apaas.section.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormSectionItemView extends LinearLayout {

    private OnFormSectionItemTouchListener onFormSectionItemTouchListener;

    public FormSectionItemView(Context context) {
        super(context);
    }

    public FormSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormSectionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener runs before normal dispatch and its result is ignored. It therefore fires
        // for every event, including ones aimed at children, without stopping clicks.
        if (onFormSectionItemTouchListener != null) {
            onFormSectionItemTouchListener.onFormSectionItemTouchEvent();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnFormSectionItemTouchListener {
        void onFormSectionItemTouchEvent();
    }

    public void setOnFormSectionItemTouchListener(OnFormSectionItemTouchListener onFormSectionItemTouchListener) {
        this.onFormSectionItemTouchListener = onFormSectionItemTouchListener;
    }
}
