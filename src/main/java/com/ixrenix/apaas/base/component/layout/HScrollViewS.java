/*
 * Scrolls horizontally around a single inner YogaLayoutS and routes child adds and removes to it,
 * because a HorizontalScrollView accepts only one direct child. Each constructor creates the inner
 * layout up front. setYogaNode links this view's Yoga node to the inner layout's node so a parent
 * Yoga tree can size the content, and setYogaLayout or setYogaLayoutParam reapply layout params to
 * the inner node.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.facebook.yoga.YogaNode;

/**
 * HorizontalScrollView，内部包一层YogaLayoutS，子view都加到该YogaLayoutS中
 */
public class HScrollViewS extends HorizontalScrollView {
    private YogaNode yogaNode;

    private YogaLayoutS yogaLayout;

    public YogaLayoutS getYogaLayout() {
        return yogaLayout;
    }

    /**
     * The measure function is cleared first because Yoga refuses to add children to a node that
     * has one; the inner node then becomes child 0 so the outer tree lays out the scrolled
     * content.
     */
    public void setYogaNode(YogaNode yogaNode) {
        this.yogaNode = yogaNode;

        yogaNode.setMeasureFunction(null);

        if (yogaLayout != null) {
            yogaNode.addChildAt(yogaLayout.getYogaNode(), 0);
        }
    }

    public HScrollViewS(Context context) {
        this(context, null);
    }

    public HScrollViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFillViewport(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public HScrollViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public HScrollViewS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFillViewport(true);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public boolean isContainView(View view) {
        if (yogaLayout == null) {
            return false;
        }
        return yogaLayout.isContainView(view);
    }

    /**
     * Every constructor creates an inner layout, so after construction this takes the first
     * branch: lp is applied to the existing inner layout and its node, and the yogaLayout argument
     * is not adopted.
     */
    public void setYogaLayout(YogaLayoutS yogaLayout, YogaLayoutS.LayoutParams lp) {
        // 如果此前已经存在了一个yogalayout，则更新它的layoutparams
        if (this.yogaLayout != null) {
            YogaLayoutS.applyLayoutParams(lp, this.yogaLayout.getYogaNode(), this.yogaLayout);
        } else { // 首个yogalayout
            this.yogaLayout = yogaLayout;

            yogaLayout.setBackgroundColor(Color.TRANSPARENT);

            super.addView(yogaLayout, -1, lp);

            YogaLayoutS.applyLayoutParams(lp, yogaLayout.getYogaNode(), yogaLayout);

            if (yogaNode != null) {
                yogaNode.setMeasureFunction(null);
                if (yogaNode.getChildCount() > 0)
                    yogaNode.removeChildAt(0);

                yogaNode.addChildAt(yogaLayout.getYogaNode(), 0);
            }
        }
    }

    private void createYogaLayout() {
        yogaLayout = new YogaLayoutS(getContext());
        yogaLayout.setBackgroundColor(Color.TRANSPARENT);
        // Width wraps the content so it can grow past the viewport and scroll, while height fills
        // the scroll view.
        YogaLayoutS.LayoutParams lp = new YogaLayoutS.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // super is required here: a plain addView would resolve to this class's overload taking
        // YogaLayoutS.LayoutParams and forward into the very layout being added.
        super.addView(yogaLayout, -1, lp);
    }

    void setYogaLayoutParam(YogaLayoutS.LayoutParams lp) {
        YogaLayoutS.applyLayoutParams(lp, yogaLayout.getYogaNode(), yogaLayout);
    }

    /**
     * The child goes into the inner layout, not directly into the scroll view; the null check
     * creates an inner layout on demand.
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

    /**
     * Removal is forwarded to the inner layout so callers act on the same children they added;
     * this relies on the inner layout existing, which every constructor ensures.
     */
    @Override
    public void removeView(View view) {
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
