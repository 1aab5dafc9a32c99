/*
 * A LinearLayout that reports each touch event it dispatches to one optional listener, so the
 * adapter can forward row touches to the callback.
 */
package com.example.expandablelist.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormAccordionItemView extends LinearLayout {
    public FormAccordionItemView(Context context) {
        super(context);
    }

    public FormAccordionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormAccordionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(onFormAccordionItemTouchListener != null) {
            // The listener sees each event before any child does and cannot consume it.
            onFormAccordionItemTouchListener.onFormAccordionItemTouchEvent(ev);
        }
        // The dispatch result is unchanged, so the listener only observes.
        return super.dispatchTouchEvent(ev);
    }


    public interface OnFormAccordionItemTouchListener {
        void onFormAccordionItemTouchEvent(MotionEvent ev);
    }
    private OnFormAccordionItemTouchListener onFormAccordionItemTouchListener;
    /**
     * A later call replaces the earlier listener; null stops reporting.
     */
    public void setOnFormAccordionItemTouchListener(OnFormAccordionItemTouchListener onFormAccordionItemTouchListener) {
        this.onFormAccordionItemTouchListener = onFormAccordionItemTouchListener;
    }
}
