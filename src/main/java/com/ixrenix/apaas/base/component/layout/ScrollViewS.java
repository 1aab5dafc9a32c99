/*
 * Wraps one YogaLayoutS inside a ScrollView so that Yoga-laid-out content can scroll vertically.
 * Every constructor creates that inner layout and adds it as the scroll view's only direct child.
 * The addView overloads and all remove overrides then forward to the inner layout, so callers work
 * on the content and not on the ScrollView itself. When a YogaNode is attached, the inner layout's
 * node is kept as its child at index 0, which links the scroll view into an outer Yoga tree.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.facebook.yoga.YogaNode;

public class ScrollViewS extends ScrollView {
    /**
     * The single content child; every constructor creates it, and setYogaLayout only assigns it
     * while it is still null.
     */
    private YogaLayoutS yogaLayout;
    private YogaNode yogaNode;

    public YogaLayoutS getYogaLayout() {
        return yogaLayout;
    }

    public void setYogaNode(YogaNode yogaNode) {
        this.yogaNode = yogaNode;
        // Yoga does not allow a node that has a measure function to have children, so the function
        // is cleared before the inner layout's node is added at index 0.
        yogaNode.setMeasureFunction(null);
        if (yogaLayout != null)
            this.yogaNode.addChildAt(yogaLayout.getYogaNode(), 0);
    }

    public ScrollViewS(Context context) {
        this(context, null);
    }

    public ScrollViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the content fill at least the viewport height when it is shorter, so the inner
        // layout covers the whole white area.
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public ScrollViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public ScrollViewS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public boolean isContainView(View view) {
        if (yogaLayout == null) {
            return false;
        }
        return yogaLayout.isContainView(view);
    }

    /**
     * Any constructor has already created a layout, so normally only the given params are applied
     * to it and the passed layout is ignored. Otherwise the passed layout is adopted, and when a
     * node is set, its node replaces child 0 so that the outer node keeps one child.
     */
    public void setYogaLayout(YogaLayoutS yogaLayout, YogaLayoutS.LayoutParams layoutParams) {
        if (this.yogaLayout != null) {
            YogaLayoutS.applyLayoutParams(layoutParams, this.yogaLayout.getYogaNode(), this.yogaLayout);
            return;
        }

        this.yogaLayout = yogaLayout;
        yogaLayout.setBackgroundColor(Color.TRANSPARENT);
        super.addView(yogaLayout, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
        YogaLayoutS.applyLayoutParams(layoutParams, yogaLayout.getYogaNode(), yogaLayout);
        if (yogaNode != null) {
            yogaNode.setMeasureFunction(null);
            if (yogaNode.getChildCount() > 0) {
                yogaNode.removeChildAt(0);
            }
            yogaNode.addChildAt(yogaLayout.getYogaNode(), 0);
        }
    }

    private void createYogaLayout() {
        yogaLayout = new YogaLayoutS(getContext());
        yogaLayout.setBackgroundColor(Color.TRANSPARENT);
        YogaLayoutS.LayoutParams p = new YogaLayoutS.LayoutParams();
        // MATCH_PARENT is -1 and fills the index argument of ViewGroup.addView, where -1 appends.
        // super is needed because with YogaLayoutS.LayoutParams this class's own overload would be
        // chosen and would forward the layout into itself.
        super.addView(yogaLayout, ViewGroup.LayoutParams.MATCH_PARENT, p);
    }

    void setYogaLayoutParam(YogaLayoutS.LayoutParams param) {
        YogaLayoutS.applyLayoutParams(param, yogaLayout.getYogaNode(), yogaLayout);
    }

    /**
     * Each overload forwards to the inner layout; the null branch first creates one through
     * setYogaLayout.
     */
    public void addView(View child, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            setYogaLayout(new YogaLayoutS(getContext()), new YogaLayoutS.LayoutParams());
        }
        yogaLayout.addView(child, params);
    }

    public void addView(View child, View afterView, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            setYogaLayout(new YogaLayoutS(getContext()), new YogaLayoutS.LayoutParams());
        }
        yogaLayout.addView(child, afterView, params);
    }

    public void addView(View child, int index, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            setYogaLayout(new YogaLayoutS(getContext()), new YogaLayoutS.LayoutParams());
        }
        yogaLayout.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        // Removals act on the inner layout's children, so the inner layout itself stays attached
        // as the ScrollView's child.
        yogaLayout.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        yogaLayout.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        yogaLayout.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        yogaLayout.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        yogaLayout.removeViewsInLayout(start, count);
    }

    @Override
    public void removeAllViews() {
        yogaLayout.removeAllViews();
    }
}
