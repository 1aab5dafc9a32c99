/*
 * Adds click callbacks for the left and right compound drawables of a text view. Touch handling
 * checks where a finger lifts, calls the matching listener, and consumes the event; any other
 * touch falls through to normal text view handling.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Indexes into the four-element array from getCompoundDrawables(), which is ordered left, top,
     * right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;


    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    /**
     * 暴露方法用于调用
     */
    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a finger is tested, so a press that starts elsewhere but ends over an
        // icon still counts as a click on it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right icon is tested first, so if both hit areas overlap on a narrow view, the
            // right listener wins.
            if (mRightListener != null) {
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                // Hit area is the strip as wide as the drawable's bounds at the view's right edge;
                // with width 300 and bounds 48 wide, any x from 252 up matches.
                if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
                    mRightListener.onDrawableRightClick(this);
                    return true;
                }
            }
            if (mLeftListener != null){
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                // The left hit area is the drawable's bounds width plus 40 pixels; bounds 48 wide
                // give x from 0 to 88.
                if (drawableLeft != null && event.getX() <= (drawableLeft.getBounds().width()) + 40){
                    mLeftListener.onDrawableLeftClick(this);
                    return true;
                }
            }
        }
        // Touches outside either hit area, or with no listener set, keep normal behaviour such as
        // clicks and text selection.
        return super.onTouchEvent(event);
    }
}
