// Stand-in for Yoga's Android layout (com.facebook.yoga.android.YogaLayout, not served here): a
// ViewGroup whose children are laid out by the Yoga tree (the pure-Java YogaNode stand-in). Each
// child gets a node (a nested YogaLayout brings its own); plain views are measured by Android
// through a measure function; gone views take no room. The outermost YogaLayout calculates the
// whole tree; nested ones place their children from it.
package com.facebook.yoga.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewGroup that mirrors its children as Yoga nodes and places them from the computed layout:
 * addView links each child's node into this layout's node, measuring plain views through Android's
 * measure pass. The outermost YogaLayout sets the root size from the measure specs and calculates
 * the whole tree; nested ones only place their children.
 */
public class YogaLayout extends ViewGroup {
    private final Map<View, YogaNode> yogaNodes = new HashMap<>();
    private final YogaNode yogaNode;

    public YogaLayout(Context context) {
        this(context, null, 0);
    }

    public YogaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YogaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        yogaNode = new YogaNode();
        yogaNode.setData(this);
    }

    public YogaNode getYogaNode() {
        return yogaNode;
    }

    public YogaNode getYogaNodeForView(View view) {
        return yogaNodes.get(view);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        YogaNode childNode;
        if (child instanceof YogaLayout) {
            childNode = ((YogaLayout) child).getYogaNode();
        } else {
            childNode = yogaNodes.containsKey(child) ? yogaNodes.get(child) : new YogaNode();
            childNode.setData(child);
            childNode.setMeasureFunction(new ViewMeasureFunction());
        }
        applyLayoutParams(params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params), childNode, child);
        yogaNodes.put(child, childNode);
        if (childNode.getOwner() != null) childNode.getOwner().removeChildAt(childNode.getOwner().indexOf(childNode));
        int at = index < 0 || index > yogaNode.getChildCount() ? yogaNode.getChildCount() : index;
        yogaNode.addChildAt(childNode, at);
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        YogaNode node = yogaNodes.remove(child);
        if (node != null && node.getOwner() == yogaNode) yogaNode.removeChildAt(yogaNode.indexOf(node));
    }

    /** Marks the view's node to be measured again (its content changed). */
    public void invalidate(View view) {
        YogaNode node = yogaNodes.get(view);
        if (node != null) node.dirty();
        invalidate();
    }

    private boolean isRoot() {
        return !(getParent() instanceof YogaLayout);
    }

    private void syncDisplay(YogaNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            YogaNode child = node.getChildAt(i);
            Object data = child.getData();
            if (data instanceof View) child.setDisplay(((View) data).getVisibility() == GONE ? YogaDisplay.NONE : YogaDisplay.FLEX);
            syncDisplay(child);
        }
    }

    private void calculate(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        float w = MeasureSpec.getSize(widthMeasureSpec);
        float h = MeasureSpec.getSize(heightMeasureSpec);
        yogaNode.setWidthAuto();
        yogaNode.setMaxWidth(YogaConstants.UNDEFINED);
        yogaNode.setHeightAuto();
        yogaNode.setMaxHeight(YogaConstants.UNDEFINED);
        if (wMode == MeasureSpec.EXACTLY) yogaNode.setWidth(w);
        else if (wMode == MeasureSpec.AT_MOST) yogaNode.setMaxWidth(w);
        if (hMode == MeasureSpec.EXACTLY) yogaNode.setHeight(h);
        else if (hMode == MeasureSpec.AT_MOST) yogaNode.setMaxHeight(h);
        syncDisplay(yogaNode);
        yogaNode.calculateLayout(YogaConstants.UNDEFINED, YogaConstants.UNDEFINED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isRoot()) calculate(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(Math.round(yogaNode.getLayoutWidth()), Math.round(yogaNode.getLayoutHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isRoot()) {
            calculate(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        applyLayoutRecursive(yogaNode, 0f, 0f);
    }

    /** Places the views of the node's children; a child without a view of its own passes its offset on. */
    private void applyLayoutRecursive(YogaNode node, float xOffset, float yOffset) {
        for (int i = 0; i < node.getChildCount(); i++) {
            YogaNode child = node.getChildAt(i);
            Object data = child.getData();
            float x = xOffset + child.getLayoutX();
            float y = yOffset + child.getLayoutY();
            if (data instanceof View) {
                View view = (View) data;
                if (view.getVisibility() == GONE) continue;
                int left = Math.round(x);
                int top = Math.round(y);
                int width = Math.round(child.getLayoutWidth());
                int height = Math.round(child.getLayoutHeight());
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(left, top, left + width, top + height);
            } else {
                applyLayoutRecursive(child, x, y);
            }
        }
    }

    /** Width and height of the layout params as fixed sizes of the node (match/wrap are left to the flex rules). */
    protected static void applyLayoutParams(LayoutParams params, YogaNode node, View view) {
        // Only fixed width and height reach the node here, unlike Yoga's own YogaLayout, which
        // also applies the flex, alignment, margin and padding attributes its params carry.
        if (params.width >= 0) node.setWidth(params.width);
        if (params.height >= 0) node.setHeight(params.height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * The yoga attributes in the XML are not read here; only the standard width and height
         * are, unlike Yoga's LayoutParams, which parses them into the node's style.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /** Measures a plain view with Android's measure pass, turning Yoga's room into measure specs. */
    public static class ViewMeasureFunction implements YogaMeasureFunction {
        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            Object data = node.getData();
            if (!(data instanceof View)) return YogaMeasureOutput.make(0, 0);
            View view = (View) data;
            if (view.getVisibility() == GONE) return YogaMeasureOutput.make(0, 0);
            view.measure(spec(width, widthMode), spec(height, heightMode));
            return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        private static int spec(float size, YogaMeasureMode mode) {
            if (mode == YogaMeasureMode.EXACTLY) return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.EXACTLY);
            if (mode == YogaMeasureMode.AT_MOST) return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
    }
}
