/*
 * A LinearLayout that reports every touch event reaching it to an optional listener. The listener
 * is called before normal dispatch and the event is not consumed, so children still receive it.
 * TimeLineAdapter installs the listener on each bind.
 */
package com.ixrenix.quarora.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormTimeLineItemView extends LinearLayout {
    private OnFormTimeLineItemTouchListener onFormTimeLineItemTouchListener;
    public FormTimeLineItemView(Context context) {
        super(context);
    }

    public FormTimeLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormTimeLineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs for every MotionEvent sent to this view, including those later routed to a
        // child, so the listener fires on each move as well as on down and up.
        if (onFormTimeLineItemTouchListener != null){
            onFormTimeLineItemTouchListener.onFormTimeLineItemTouchEvent();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only one listener is kept; a new call replaces the old one and passing null stops
     * notifications.
     */
    public void setOnFormSectionItemTouchListener(OnFormTimeLineItemTouchListener onFormTimeLineItemTouchListener)  {
        this.onFormTimeLineItemTouchListener = onFormTimeLineItemTouchListener;
    }

    public interface OnFormTimeLineItemTouchListener{
        void onFormTimeLineItemTouchEvent();
    }
}
