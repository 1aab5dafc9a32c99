/*
 * Returns false from both touch hooks. onInterceptTouchEvent leaves every touch to the child
 * pages, and onTouchEvent declines the rest. Pages therefore change from code, such as
 * setCurrentItem, and not from a drag.
 */
package ixrenix.quarora.workreports.recipient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages change only through its tabs, never by swiping. */
public class NoSlideViewPage extends ViewPager {
    public NoSlideViewPage(Context context) {
        super(context);
    }

    public NoSlideViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
