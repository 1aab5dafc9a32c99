/*
 * Adds to a LinearLayout a hook that tells a listener about every touch event reaching the view or
 * its children. The hook only observes: the listener is called before normal dispatch and cannot
 * consume or change the event.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormListItemView extends LinearLayout {

    private OnFormNormalItemTouchListener onFormNormalItemTouchListener;

    public FormListItemView(Context context) {
        super(context);
    }

    public FormListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called for each event of a gesture, including down, move and up, so the listener may run
        // many times per touch.
        if (onFormNormalItemTouchListener != null) {
            onFormNormalItemTouchListener.onFormSectionItemTouchEvent();
        }
        // Dispatch continues unchanged, so children still get and handle the event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null turns the notification off.
     */
    public void setOnFormSectionItemTouchListener(OnFormNormalItemTouchListener onFormNormalItemTouchListener) {
        this.onFormNormalItemTouchListener = onFormNormalItemTouchListener;
    }

    public interface OnFormNormalItemTouchListener {
        void onFormSectionItemTouchEvent();
    }
}
