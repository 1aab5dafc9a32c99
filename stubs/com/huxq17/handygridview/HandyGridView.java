// Stand-in for HandyGridView (com.huxq17.handygridview, not served here): a GridView whose items can
// be dragged onto another item's place; the adapter (an OnItemMovedListener) is told of each move
// unless either place is fixed.
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;

public class HandyGridView extends GridView {
    public enum MODE {
        TOUCH, LONG_PRESS, NONE
    }

    private MODE mode = MODE.LONG_PRESS;
    private int dragFrom = INVALID_POSITION;
    private boolean longPressed;
    private final Runnable longPress = () -> longPressed = true;

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public MODE getMode() {
        return mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MODE.NONE) return super.onTouchEvent(ev);
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                longPressed = false;
                if (mode == MODE.LONG_PRESS) postDelayed(longPress, 500);
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                ListAdapter adapter = getAdapter();
                boolean dragging = mode == MODE.TOUCH || longPressed;
                if (dragging && dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom
                        && adapter instanceof OnItemMovedListener) {
                    OnItemMovedListener listener = (OnItemMovedListener) adapter;
                    if (!listener.isFixed(dragFrom) && !listener.isFixed(position)) {
                        listener.onItemMoved(dragFrom, position);
                        dragFrom = INVALID_POSITION;
                        return true;
                    }
                }
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
