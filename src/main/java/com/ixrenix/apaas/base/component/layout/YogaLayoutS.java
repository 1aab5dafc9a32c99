package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaNodeFactory;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A ViewGroup laid out by a Yoga (flexbox) node tree. Each child has a node under this layout's
 * node: a child YogaLayoutS brings its own node (so nested layouts form one tree, calculated by
 * the outermost one), a scroll container (ScrollViewS/HScrollViewS) gets a node that holds its
 * inner layout's node, and any other view gets a leaf node that measures the view.
 * The flex settings of a child come from its {@link LayoutParams}.
 */
public class YogaLayoutS extends ViewGroup {
    private final YogaNode yogaNode;
    private final Map<View, YogaNode> yogaNodes = new HashMap<>();

    public YogaLayoutS(Context context) {
        this(context, null, 0);
    }

    public YogaLayoutS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YogaLayoutS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        yogaNode = YogaNodeFactory.create();
        yogaNode.setData(this);
    }

    public YogaNode getYogaNode() {
        return yogaNode;
    }

    public YogaNode getYogaNodeForView(View view) {
        return yogaNodes.get(view);
    }

    public boolean isContainView(View view) {
        return view != null && yogaNodes.containsKey(view);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getParent() == this) return;   // added again here: it stays where it is
        // A view model's one cached view is added again to a new parent: it leaves the old one first.
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
        YogaNode childNode = createNodeForChild(child);
        applyLayoutParams(lp, childNode, child);
        int viewIndex = index < 0 || index > getChildCount() ? getChildCount() : index;
        super.addView(child, viewIndex, lp);
        yogaNodes.put(child, childNode);
        yogaNode.addChildAt(childNode, nodeIndexOf(viewIndex));
        requestLayout();
    }

    public void addView(View child, LayoutParams params) {
        addView(child, -1, params);
    }

    /**
     * Adds child right after afterView; when afterView is not a child here, child goes last.
     */
    public void addView(View child, View afterView, LayoutParams params) {
        int index = afterView == null ? -1 : indexOfChild(afterView);
        addView(child, index < 0 ? -1 : index + 1, params);
    }

    /**
     * The node index for a view index: children here without a node (none in practice) are skipped.
     */
    private int nodeIndexOf(int viewIndex) {
        int nodeIndex = 0;
        for (int i = 0; i < viewIndex && i < getChildCount(); i++) {
            if (yogaNodes.containsKey(getChildAt(i))) nodeIndex++;
        }
        return Math.min(nodeIndex, yogaNode.getChildCount());
    }

    private YogaNode createNodeForChild(View child) {
        if (child instanceof YogaLayoutS) {
            YogaNode node = ((YogaLayoutS) child).getYogaNode();
            YogaNode owner = node.getOwner();
            if (owner != null) owner.removeChildAt(owner.indexOf(node));
            return node;
        }
        YogaNode node = YogaNodeFactory.create();
        node.setData(child);
        // A scroll container: its content keeps its own size along the axis it scrolls (a row for HScrollViewS).
        if (child instanceof ScrollViewS || child instanceof HScrollViewS) node.setOverflow(YogaOverflow.SCROLL);
        if (child instanceof ScrollViewS) {
            ((ScrollViewS) child).setYogaNode(node);
        } else if (child instanceof HScrollViewS) {
            node.setFlexDirection(YogaFlexDirection.ROW);
            ((HScrollViewS) child).setYogaNode(node);
        } else {
            node.setMeasureFunction(new ViewMeasureFunction());
        }
        return node;
    }

    private void removeNodeOf(View view) {
        YogaNode node = yogaNodes.remove(view);
        if (node == null) return;
        int index = yogaNode.indexOf(node);
        if (index >= 0) yogaNode.removeChildAt(index);
    }

    @Override
    public void removeView(View view) {
        removeNodeOf(view);
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        removeNodeOf(getChildAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        removeNodeOf(view);
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        for (int i = start; i < start + count; i++) removeNodeOf(getChildAt(i));
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) removeNodeOf(getChildAt(i));
        super.removeViewsInLayout(start, count);
    }

    @Override
    public void removeAllViews() {
        for (int i = 0; i < getChildCount(); i++) removeNodeOf(getChildAt(i));
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        for (int i = 0; i < getChildCount(); i++) removeNodeOf(getChildAt(i));
        super.removeAllViewsInLayout();
    }

    /**
     * The view's content changed size: its node is measured again on the next layout pass.
     */
    public void invalidate(View view) {
        YogaNode node = yogaNodes.get(view);
        if (node != null && node.isMeasureDefined()) node.dirty();
        requestLayout();
        invalidate();
    }

    private boolean listReuseMode = false;

    /**
     * The layout is a row of a list whose holders are reused: each measure starts from the row's
     * own content, not from the size the previous row was given.
     */
    public void setListResueMode() {
        listReuseMode = true;
    }

    /**
     * Every measured node below this layout is measured again on the next layout pass.
     */
    public void markChildNodesDirty() {
        markDirty(yogaNode);
        requestLayout();
        invalidate();
    }

    public void markChildNodesDirty(View view) {
        YogaNode node = yogaNodes.get(view);
        markDirty(node != null ? node : yogaNode);
        requestLayout();
        invalidate();
    }

    private static void markDirty(YogaNode node) {
        if (node.isMeasureDefined()) {
            node.dirty();
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) markDirty(node.getChildAt(i));
    }

    /**
     * Lays the tree out again at the current width (used after children were swapped).
     */
    public void calculateNodeLayout() {
        markDirty(yogaNode);
        if (yogaNode.getOwner() == null) {
            syncDisplay(this);
            yogaNode.calculateLayout(getWidth() > 0 ? getWidth() : YogaConstants.UNDEFINED, YogaConstants.UNDEFINED);
        }
        requestLayout();
        invalidate();
    }

    /**
     * A GONE child takes no room: its node is left out of the flex layout.
     */
    private static void syncDisplay(YogaLayoutS layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            YogaNode node = layout.yogaNodes.get(child);
            if (node == null) continue;
            node.setDisplay(child.getVisibility() == View.GONE ? YogaDisplay.NONE : YogaDisplay.FLEX);
            if (child instanceof YogaLayoutS) syncDisplay((YogaLayoutS) child);
            else if (child instanceof ScrollViewS && ((ScrollViewS) child).getYogaLayout() != null)
                syncDisplay(((ScrollViewS) child).getYogaLayout());
            else if (child instanceof HScrollViewS && ((HScrollViewS) child).getYogaLayout() != null)
                syncDisplay(((HScrollViewS) child).getYogaLayout());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (yogaNode.getOwner() == null) {
            // The outermost layout calculates the whole tree within the parent's limits.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (listReuseMode) {
                yogaNode.setHeight(YogaConstants.UNDEFINED);
                yogaNode.setMaxHeight(YogaConstants.UNDEFINED);
            }
            yogaNode.setWidth(widthMode == MeasureSpec.EXACTLY ? widthSize : YogaConstants.UNDEFINED);
            yogaNode.setHeight(heightMode == MeasureSpec.EXACTLY ? heightSize : YogaConstants.UNDEFINED);
            yogaNode.setMaxWidth(widthMode == MeasureSpec.AT_MOST ? widthSize : YogaConstants.UNDEFINED);
            yogaNode.setMaxHeight(heightMode == MeasureSpec.AT_MOST ? heightSize : YogaConstants.UNDEFINED);
            syncDisplay(this);
            yogaNode.calculateLayout(YogaConstants.UNDEFINED, YogaConstants.UNDEFINED);
        }
        setMeasuredDimension(Math.round(yogaNode.getLayoutWidth()), Math.round(yogaNode.getLayoutHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            YogaNode node = yogaNodes.get(child);
            if (node == null || child.getVisibility() == View.GONE) continue;
            int left = Math.round(node.getLayoutX());
            int top = Math.round(node.getLayoutY());
            int width = Math.round(node.getLayoutWidth());
            int height = Math.round(node.getLayoutHeight());
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Puts the size of lp and its flex settings on node. MATCH_PARENT and WRAP_CONTENT are left to
     * the flex rules (a stretched child takes its parent's width, a child in a row keeps its own);
     * a width or height setting wins over both.
     */
    public static void applyLayoutParams(LayoutParams lp, YogaNode node, View view) {
        if (lp == null || node == null) return;
        // A scroll view's children lie in its inner layout: how they lie goes to that layout's node.
        YogaNode content = view instanceof ScrollViewS ? ((ScrollViewS) view).getYogaLayout().getYogaNode()
                : view instanceof HScrollViewS ? ((HScrollViewS) view).getYogaLayout().getYogaNode() : node;
        if (lp.width >= 0) node.setWidth(lp.width);
        if (lp.height >= 0) node.setHeight(lp.height);
        for (Map.Entry<LayoutParams.YogaNodeKey, Float> e : lp.params.entrySet()) {
            float v = e.getValue();
            int i = Math.round(v);
            switch (e.getKey()) {
                case alignItems: content.setAlignItems(YogaAlign.fromInt(i)); break;
                case alignSelf: node.setAlignSelf(YogaAlign.fromInt(i)); break;
                case flexDirection: content.setFlexDirection(YogaFlexDirection.fromInt(i)); break;
                case justifyContent: content.setJustifyContent(YogaJustify.fromInt(i)); break;
                case wrap: content.setWrap(YogaWrap.fromInt(i)); break;
                case positionType: node.setPositionType(YogaPositionType.fromInt(i)); break;
                case aspectRatio: node.setAspectRatio(v); break;
                case flex: node.setFlex(v); break;
                case flexGrow: node.setFlexGrow(v); break;
                case flexShrink: node.setFlexShrink(v); break;
                case flexBasis: node.setFlexBasis(v); break;
                case width: node.setWidth(v); break;
                case height: node.setHeight(v); break;
                case minWidth: node.setMinWidth(v); break;
                case minHeight: node.setMinHeight(v); break;
                case maxWidth: node.setMaxWidth(v); break;
                case maxHeight: node.setMaxHeight(v); break;
                case marginAll: node.setMargin(YogaEdge.ALL, v); break;
                case marginLeft: node.setMargin(YogaEdge.LEFT, v); break;
                case marginRight: node.setMargin(YogaEdge.RIGHT, v); break;
                case marginTop: node.setMargin(YogaEdge.TOP, v); break;
                case marginBottom: node.setMargin(YogaEdge.BOTTOM, v); break;
                case marginStart: node.setMargin(YogaEdge.START, v); break;
                case marginEnd: node.setMargin(YogaEdge.END, v); break;
                case marginHorizontal: node.setMargin(YogaEdge.HORIZONTAL, v); break;
                case marginVertical: node.setMargin(YogaEdge.VERTICAL, v); break;
                case paddingAll: node.setPadding(YogaEdge.ALL, v); break;
                case paddingLeft: node.setPadding(YogaEdge.LEFT, v); break;
                case paddingRight: node.setPadding(YogaEdge.RIGHT, v); break;
                case paddingTop: node.setPadding(YogaEdge.TOP, v); break;
                case paddingBottom: node.setPadding(YogaEdge.BOTTOM, v); break;
                case paddingHorizontal: node.setPadding(YogaEdge.HORIZONTAL, v); break;
                case paddingVertical: node.setPadding(YogaEdge.VERTICAL, v); break;
                case positionRight: node.setPosition(YogaEdge.RIGHT, v); break;
                case positionBottom: node.setPosition(YogaEdge.BOTTOM, v); break;
            }
        }
    }

    /**
     * Measures a leaf view within the size Yoga offers it.
     */
    private static class ViewMeasureFunction implements YogaMeasureFunction {
        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            View view = (View) node.getData();
            if (view == null || view.getVisibility() == View.GONE) return YogaMeasureOutput.make(0, 0);
            view.measure(spec(width, widthMode), spec(height, heightMode));
            return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        private static int spec(float size, YogaMeasureMode mode) {
            if (mode == YogaMeasureMode.EXACTLY) return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.EXACTLY);
            if (mode == YogaMeasureMode.AT_MOST) return MeasureSpec.makeMeasureSpec(Math.round(size), MeasureSpec.AT_MOST);
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Layout params of a child: its width and height, plus Yoga settings keyed by YogaNodeKey.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public enum YogaNodeKey {
            alignItems, alignSelf, aspectRatio, flex, flexBasis, flexDirection, flexGrow, flexShrink,
            height, justifyContent, marginAll, marginBottom, marginEnd, marginHorizontal, marginLeft,
            marginRight, marginStart, marginTop, marginVertical, maxHeight, maxWidth, minHeight,
            minWidth, paddingAll, paddingBottom, paddingHorizontal, paddingLeft, paddingRight,
            paddingTop, paddingVertical, positionBottom, positionRight, positionType, width, wrap
        }

        final Map<YogaNodeKey, Float> params = new EnumMap<>(YogaNodeKey.class);

        /** Full width, wrapped height: a page (the outermost layout) fills its parent's width. */
        public LayoutParams() {
            super(MATCH_PARENT, WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) params.putAll(((LayoutParams) source).params);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setParam(YogaNodeKey key, float value) {
            params.put(key, value);
        }

        public void setParam(YogaNodeKey key, int value) {
            params.put(key, (float) value);
        }
    }
}
