/*
 * Watches the list's touch stream without taking it over. A gesture detector tells when a tap has
 * ended, and the row under that point is reported with its adapter position.
 */
package com.ixrenix.apaas.engine.approval.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a tap on a row of a RecyclerView with the row's position. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Returning true from onSingleTapUp makes onTouchEvent return true on the up event of a
        // tap, and that is the only moment a click is reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Null when the touch lands in a gap between rows, for example in the inset of a
        // decoration, and then nothing is reported.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that is
            // being removed, so listeners should expect -1.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Never intercepts, so scrolling and the rows' own touch handling keep working.
        return false;
    }

    /**
     * Empty, because the intercept above never returns true and so this is not called for a
     * gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
