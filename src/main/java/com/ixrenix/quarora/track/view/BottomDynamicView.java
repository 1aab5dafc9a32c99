/*
 * Feeds every touch to a gesture detector before normal dispatch and turns a mostly sideways fling
 * into an onSlide call. Children still receive the events, because the detector's result does not
 * change what dispatchTouchEvent returns.
 */
package com.ixrenix.quarora.track.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;

/**
 * The form panel under the track map: it shows one point's form and reports which way a sideways
 * swipe went.
 */
public class BottomDynamicView extends FormDynamicView {

    public interface OnSlideListener {
        void onSlide(boolean isLeft);
    }

    private OnSlideListener onSlideListener;
    private final GestureDetector gestureDetector;

    public BottomDynamicView(Context context) {
        this(context, null);
    }

    public BottomDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is not claimed when the start event is missing or when no listener is
                // set.
                if (e1 == null || onSlideListener == null) return false;
                float dx = e2.getX() - e1.getX();
                // For example, dx -120 with dy 40 reports a left slide, while dx 30 with dy 80 is
                // ignored.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) return false;
                onSlideListener.onSlide(dx < 0);
                return true;
            }
        });
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
