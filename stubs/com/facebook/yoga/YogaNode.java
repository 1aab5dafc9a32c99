// Stand-in for Yoga's YogaNode (com.facebook.yoga; the served artifact is a native library that a
// JVM cannot load). A pure-Java flexbox layout: a tree of nodes with the style the app sets (flex
// direction, wrap, justify, align items/self/content, flex grow/shrink/basis, sizes with min/max
// and percentages, margins, paddings, borders, relative and absolute positions, aspect ratio,
// display none) and leaf measure functions; calculateLayout works out every node's position and
// size (getLayoutX/Y/Width/Height), following Yoga's defaults (column direction, stretch, no shrink).
package com.facebook.yoga;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YogaNode {
    private static final float BIG = 1e20f;

    private YogaNode owner;
    private final List<YogaNode> children = new ArrayList<>();
    private Object data;
    private YogaMeasureFunction measureFunction;

    private YogaDirection direction = YogaDirection.INHERIT;
    private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
    private YogaJustify justifyContent = YogaJustify.FLEX_START;
    private YogaAlign alignItems = YogaAlign.STRETCH;
    private YogaAlign alignSelf = YogaAlign.AUTO;
    private YogaAlign alignContent = YogaAlign.FLEX_START;
    private YogaWrap wrap = YogaWrap.NO_WRAP;
    private YogaPositionType positionType = YogaPositionType.RELATIVE;
    private YogaDisplay display = YogaDisplay.FLEX;
    private YogaOverflow overflow = YogaOverflow.VISIBLE;
    private float flex = Float.NaN;
    private float flexGrow = Float.NaN;
    private float flexShrink = Float.NaN;
    private YogaValue flexBasis = YogaValue.AUTO;
    private YogaValue width = YogaValue.AUTO;
    private YogaValue height = YogaValue.AUTO;
    private YogaValue minWidth = YogaValue.UNDEFINED;
    private YogaValue minHeight = YogaValue.UNDEFINED;
    private YogaValue maxWidth = YogaValue.UNDEFINED;
    private YogaValue maxHeight = YogaValue.UNDEFINED;
    private final YogaValue[] margin = edges();
    private final YogaValue[] padding = edges();
    private final YogaValue[] position = edges();
    private final YogaValue[] border = edges();
    private float aspectRatio = Float.NaN;

    private float layoutX, layoutY, layoutWidth, layoutHeight;
    private final float[] layoutMargin = new float[4];
    private final float[] layoutPadding = new float[4];
    private boolean hasNewLayout = true;
    private boolean dirty = true;
    private final Map<String, float[]> cache = new HashMap<>();

    private static YogaValue[] edges() {
        YogaValue[] a = new YogaValue[YogaEdge.values().length];
        Arrays.fill(a, YogaValue.UNDEFINED);
        return a;
    }

    public YogaNode() {
    }



    public static YogaNode create() {
        return new YogaNode();
    }

    // ---- tree ----

    public void reset() {
        // Unlike Yoga, whose reset fails on a node that still has children or an owner, this stub
        // empties the child list and drops the owner without any check.
        YogaNode fresh = new YogaNode();
        children.clear();
        owner = null;
        data = null;
        measureFunction = null;
        copyStyle(fresh);
        dirty = true;
    }

    public int getChildCount() {
        return children.size();
    }

    public YogaNode getChildAt(int i) {
        return children.get(i);
    }

    public void addChildAt(YogaNode child, int i) {
        // Unlike Yoga, this stub accepts a child under a node that has a measure function. Such a
        // node is then laid out as a container, and its measure function is ignored while it has
        // children.
        if (child.owner != null) throw new IllegalStateException("Child already has a parent, it must be removed first.");
        children.add(i, child);
        child.owner = this;
        dirty();
    }

    public YogaNode removeChildAt(int i) {
        YogaNode child = children.remove(i);
        child.owner = null;
        dirty();
        return child;
    }

    public int indexOf(YogaNode child) {
        return children.indexOf(child);
    }

    public YogaNode getOwner() {
        return owner;
    }

    public YogaNode getParent() {
        return owner;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        // Yoga refuses to set a measure function on a node that has children. This stub sets it
        // anyway and calls it only while the child list is empty.
        this.measureFunction = measureFunction;
        dirty();
    }

    public boolean isMeasureDefined() {
        return measureFunction != null;
    }

    public void dirty() {
        // Unlike Yoga, this stub lets any node be marked dirty by hand. Yoga allows a manual
        // dirty() only on a leaf with a measure function and fails on other nodes.
        for (YogaNode n = this; n != null && !n.dirty; n = n.owner) n.dirty = true;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasNewLayout() {
        return hasNewLayout;
    }

    public void markLayoutSeen() {
        hasNewLayout = false;
    }

    public void copyStyle(YogaNode src) {
        direction = src.direction;
        flexDirection = src.flexDirection;
        justifyContent = src.justifyContent;
        alignItems = src.alignItems;
        alignSelf = src.alignSelf;
        alignContent = src.alignContent;
        wrap = src.wrap;
        positionType = src.positionType;
        display = src.display;
        overflow = src.overflow;
        flex = src.flex;
        flexGrow = src.flexGrow;
        flexShrink = src.flexShrink;
        flexBasis = src.flexBasis;
        width = src.width;
        height = src.height;
        minWidth = src.minWidth;
        minHeight = src.minHeight;
        maxWidth = src.maxWidth;
        maxHeight = src.maxHeight;
        System.arraycopy(src.margin, 0, margin, 0, margin.length);
        System.arraycopy(src.padding, 0, padding, 0, padding.length);
        System.arraycopy(src.position, 0, position, 0, position.length);
        System.arraycopy(src.border, 0, border, 0, border.length);
        aspectRatio = src.aspectRatio;
        dirty();
    }

    // ---- style ----

    private static YogaValue points(float v) {
        return Float.isNaN(v) || Math.abs(v) >= BIG ? YogaValue.UNDEFINED : new YogaValue(v, YogaUnit.POINT);
    }

    private static YogaValue percent(float v) {
        return Float.isNaN(v) ? YogaValue.UNDEFINED : new YogaValue(v, YogaUnit.PERCENT);
    }

    public YogaDirection getStyleDirection() {
        return direction;
    }

    public void setDirection(YogaDirection direction) {
        this.direction = direction;
        dirty();
    }

    public YogaFlexDirection getFlexDirection() {
        return flexDirection;
    }

    public void setFlexDirection(YogaFlexDirection flexDirection) {
        this.flexDirection = flexDirection;
        dirty();
    }

    public YogaJustify getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(YogaJustify justifyContent) {
        this.justifyContent = justifyContent;
        dirty();
    }

    public YogaAlign getAlignItems() {
        return alignItems;
    }

    public void setAlignItems(YogaAlign alignItems) {
        this.alignItems = alignItems;
        dirty();
    }

    public YogaAlign getAlignSelf() {
        return alignSelf;
    }

    public void setAlignSelf(YogaAlign alignSelf) {
        this.alignSelf = alignSelf;
        dirty();
    }

    public YogaAlign getAlignContent() {
        return alignContent;
    }

    public void setAlignContent(YogaAlign alignContent) {
        this.alignContent = alignContent;
        dirty();
    }

    public YogaWrap getWrap() {
        return wrap;
    }

    public void setWrap(YogaWrap wrap) {
        this.wrap = wrap;
        dirty();
    }

    public YogaPositionType getPositionType() {
        return positionType;
    }

    public void setPositionType(YogaPositionType positionType) {
        this.positionType = positionType;
        dirty();
    }

    public YogaDisplay getDisplay() {
        return display;
    }

    public void setDisplay(YogaDisplay display) {
        if (this.display != display) {
            this.display = display;
            dirty();
        }
    }

    public YogaOverflow getOverflow() {
        return overflow;
    }

    public void setOverflow(YogaOverflow overflow) {
        this.overflow = overflow;
        dirty();
    }

    public float getFlex() {
        return flex;
    }

    public void setFlex(float flex) {
        this.flex = flex;
        dirty();
    }

    public float getFlexGrow() {
        return Float.isNaN(flexGrow) ? (flex > 0 ? flex : 0f) : flexGrow;
    }

    public void setFlexGrow(float flexGrow) {
        this.flexGrow = flexGrow;
        dirty();
    }

    public float getFlexShrink() {
        return Float.isNaN(flexShrink) ? (flex < 0 ? -flex : 0f) : flexShrink;
    }

    public void setFlexShrink(float flexShrink) {
        this.flexShrink = flexShrink;
        dirty();
    }

    public YogaValue getFlexBasis() {
        return flexBasis;
    }

    public void setFlexBasis(float v) {
        flexBasis = Float.isNaN(v) ? YogaValue.AUTO : points(v);
        dirty();
    }

    public void setFlexBasisPercent(float v) {
        flexBasis = percent(v);
        dirty();
    }

    public void setFlexBasisAuto() {
        flexBasis = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getWidth() {
        return width;
    }

    public void setWidth(float v) {
        width = Float.isNaN(v) || Math.abs(v) >= BIG ? YogaValue.AUTO : points(v);
        dirty();
    }

    public void setWidthPercent(float v) {
        width = percent(v);
        dirty();
    }

    public void setWidthAuto() {
        width = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getHeight() {
        return height;
    }

    public void setHeight(float v) {
        height = Float.isNaN(v) || Math.abs(v) >= BIG ? YogaValue.AUTO : points(v);
        dirty();
    }

    public void setHeightPercent(float v) {
        height = percent(v);
        dirty();
    }

    public void setHeightAuto() {
        height = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float v) {
        minWidth = points(v);
        dirty();
    }

    public void setMinWidthPercent(float v) {
        minWidth = percent(v);
        dirty();
    }

    public YogaValue getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float v) {
        minHeight = points(v);
        dirty();
    }

    public void setMinHeightPercent(float v) {
        minHeight = percent(v);
        dirty();
    }

    public YogaValue getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float v) {
        maxWidth = points(v);
        dirty();
    }

    public void setMaxWidthPercent(float v) {
        maxWidth = percent(v);
        dirty();
    }

    public YogaValue getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float v) {
        maxHeight = points(v);
        dirty();
    }

    public void setMaxHeightPercent(float v) {
        maxHeight = percent(v);
        dirty();
    }

    public YogaValue getMargin(YogaEdge edge) {
        return margin[edge.ordinal()];
    }

    public void setMargin(YogaEdge edge, float v) {
        margin[edge.ordinal()] = points(v);
        dirty();
    }

    public void setMarginPercent(YogaEdge edge, float v) {
        margin[edge.ordinal()] = percent(v);
        dirty();
    }

    public void setMarginAuto(YogaEdge edge) {
        margin[edge.ordinal()] = YogaValue.AUTO;
        dirty();
    }

    public YogaValue getPadding(YogaEdge edge) {
        return padding[edge.ordinal()];
    }

    public void setPadding(YogaEdge edge, float v) {
        padding[edge.ordinal()] = points(v);
        dirty();
    }

    public void setPaddingPercent(YogaEdge edge, float v) {
        padding[edge.ordinal()] = percent(v);
        dirty();
    }

    public float getBorder(YogaEdge edge) {
        return border[edge.ordinal()].value;
    }

    public void setBorder(YogaEdge edge, float v) {
        border[edge.ordinal()] = points(v);
        dirty();
    }

    public YogaValue getPosition(YogaEdge edge) {
        return position[edge.ordinal()];
    }

    public void setPosition(YogaEdge edge, float v) {
        position[edge.ordinal()] = points(v);
        dirty();
    }

    public void setPositionPercent(YogaEdge edge, float v) {
        position[edge.ordinal()] = percent(v);
        dirty();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        dirty();
    }

    // ---- layout results ----

    public float getLayoutX() {
        return layoutX;
    }

    public float getLayoutY() {
        return layoutY;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public YogaDirection getLayoutDirection() {
        // This stub always gives LTR, whatever setDirection received, while Yoga reports the
        // resolved direction, which can be RTL. Layout here never mirrors either: START always
        // counts as left and END as right (see physical and edgeValue), where Yoga swaps them
        // under RTL.
        return YogaDirection.LTR;
    }

    public float getLayoutMargin(YogaEdge edge) {
        return layoutMargin[physical(edge)];
    }

    public float getLayoutPadding(YogaEdge edge) {
        return layoutPadding[physical(edge)];
    }

    private static int physical(YogaEdge edge) {
        switch (edge) {
            case START:
                return 0;
            case END:
                return 2;
            default:
                return Math.min(edge.ordinal(), 3);
        }
    }

    // ---- layout ----

    /** Lays out this tree in the given room (NaN or 1e20 and more: as much as it needs). */
    public void calculateLayout(float width, float height) {
        clearCaches();
        float ownerW = Float.isNaN(width) || Math.abs(width) >= BIG ? Float.NaN : width;
        float ownerH = Float.isNaN(height) || Math.abs(height) >= BIG ? Float.NaN : height;
        float w = ownerW;
        YogaMeasureMode wm = Float.isNaN(ownerW) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.EXACTLY;
        float maxW = maxWidth.resolve(ownerW);
        if (Float.isNaN(this.width.resolve(ownerW)) && !Float.isNaN(maxW)) {
            w = maxW;
            wm = YogaMeasureMode.AT_MOST;
        }
        float h = ownerH;
        YogaMeasureMode hm = Float.isNaN(ownerH) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.EXACTLY;
        float maxH = maxHeight.resolve(ownerH);
        if (Float.isNaN(this.height.resolve(ownerH)) && !Float.isNaN(maxH)) {
            h = maxH;
            hm = YogaMeasureMode.AT_MOST;
        }
        // Positions and sizes are kept as unrounded floats. Yoga's default config rounds every
        // node's layout to whole points, so a split such as 100 over 3 children gives 33.333 each
        // here but whole values in Yoga.
        layout(w, wm, h, hm, ownerW, ownerH, true);
        layoutX = edgeValue(margin, YogaEdge.LEFT, ownerW);
        layoutY = edgeValue(margin, YogaEdge.TOP, ownerW);
    }

    /**
     * A node keeps its measures until it or a node below it changed: its style or children (dirty),
     * or its view asked for a new layout.
     */
    private boolean clearCaches() {
        boolean changed = dirty || data instanceof android.view.View && ((android.view.View) data).isLayoutRequested();
        for (YogaNode c : children) changed |= c.clearCaches();
        if (changed) cache.clear();
        dirty = false;
        hasNewLayout = true;
        return changed;
    }

    private static float edgeValue(YogaValue[] values, YogaEdge edge, float base) {
        YogaValue v = values[edge.ordinal()];
        if (v.unit == YogaUnit.UNDEFINED && edge == YogaEdge.LEFT) v = values[YogaEdge.START.ordinal()];
        if (v.unit == YogaUnit.UNDEFINED && edge == YogaEdge.RIGHT) v = values[YogaEdge.END.ordinal()];
        if (v.unit == YogaUnit.UNDEFINED) {
            boolean horizontal = edge == YogaEdge.LEFT || edge == YogaEdge.RIGHT;
            v = values[(horizontal ? YogaEdge.HORIZONTAL : YogaEdge.VERTICAL).ordinal()];
        }
        if (v.unit == YogaUnit.UNDEFINED) v = values[YogaEdge.ALL.ordinal()];
        float r = v.resolve(Float.isNaN(base) ? 0f : base);
        return Float.isNaN(r) ? 0f : r;
    }

    private static float positionValue(YogaValue[] values, YogaEdge edge, float base) {
        YogaValue v = values[edge.ordinal()];
        if (v.unit == YogaUnit.UNDEFINED && edge == YogaEdge.LEFT) v = values[YogaEdge.START.ordinal()];
        if (v.unit == YogaUnit.UNDEFINED && edge == YogaEdge.RIGHT) v = values[YogaEdge.END.ordinal()];
        return v.resolve(Float.isNaN(base) ? 0f : base);
    }

    private static float clamp(float v, float min, float max) {
        if (!Float.isNaN(max) && v > max) v = max;
        if (!Float.isNaN(min) && v < min) v = min;
        return v;
    }

    private static boolean isRow(YogaFlexDirection d) {
        return d == YogaFlexDirection.ROW || d == YogaFlexDirection.ROW_REVERSE;
    }

    private YogaAlign alignOf(YogaNode child) {
        return child.alignSelf == YogaAlign.AUTO ? alignItems : child.alignSelf;
    }

    /** Size in one axis from the room and mode, clamped to min/max (the room caps it under AT_MOST). */
    private YogaMeasureMode unlessScroll(YogaMeasureMode mode) {
        return mode == YogaMeasureMode.AT_MOST && overflow != YogaOverflow.SCROLL ? YogaMeasureMode.UNDEFINED : mode;
    }

    private static float fit(float content, float room, YogaMeasureMode mode, float min, float max) {
        if (mode == YogaMeasureMode.EXACTLY) return room;
        float v = clamp(content, min, max);
        if (mode == YogaMeasureMode.AT_MOST) v = Math.min(v, Math.max(room, Float.isNaN(min) ? 0f : min));
        return Math.max(0f, v);
    }

    /**
     * Works out this node's size in the room (border box), and with perform also its children's
     * positions and sizes. ownerW/ownerH are the owner's inner size, the base of percentages.
     */
    private float[] layout(float w, YogaMeasureMode wm, float h, YogaMeasureMode hm, float ownerW, float ownerH, boolean perform) {
        String key = null;
        if (!perform) {
            key = key(w, wm, h, hm, ownerW, ownerH);
            float[] hit = cached(w, wm, h, hm, ownerW, ownerH);
            if (hit != null) return hit;
        }
        if (display == YogaDisplay.NONE) {
            layoutWidth = layoutHeight = 0f;
            return new float[]{0f, 0f};
        }
        float styleW = width.resolve(ownerW);
        float styleH = height.resolve(ownerH);
        float minW = minWidth.resolve(ownerW), maxW = maxWidth.resolve(ownerW);
        float minH = minHeight.resolve(ownerH), maxH = maxHeight.resolve(ownerH);
        if (wm != YogaMeasureMode.EXACTLY && !Float.isNaN(styleW)) {
            w = styleW;
            wm = YogaMeasureMode.EXACTLY;
        }
        if (hm != YogaMeasureMode.EXACTLY && !Float.isNaN(styleH)) {
            h = styleH;
            hm = YogaMeasureMode.EXACTLY;
        }
        if (wm == YogaMeasureMode.EXACTLY) w = clamp(w, minW, maxW);
        if (hm == YogaMeasureMode.EXACTLY) h = clamp(h, minH, maxH);
        if (!Float.isNaN(aspectRatio) && aspectRatio > 0) {
            if (wm == YogaMeasureMode.EXACTLY && hm != YogaMeasureMode.EXACTLY) {
                h = clamp(w / aspectRatio, minH, maxH);
                hm = YogaMeasureMode.EXACTLY;
            } else if (hm == YogaMeasureMode.EXACTLY && wm != YogaMeasureMode.EXACTLY) {
                w = clamp(h * aspectRatio, minW, maxW);
                wm = YogaMeasureMode.EXACTLY;
            }
        }
        float pl = edgeValue(padding, YogaEdge.LEFT, ownerW) + edgeValue(border, YogaEdge.LEFT, ownerW);
        float pr = edgeValue(padding, YogaEdge.RIGHT, ownerW) + edgeValue(border, YogaEdge.RIGHT, ownerW);
        float pt = edgeValue(padding, YogaEdge.TOP, ownerW) + edgeValue(border, YogaEdge.TOP, ownerW);
        float pb = edgeValue(padding, YogaEdge.BOTTOM, ownerW) + edgeValue(border, YogaEdge.BOTTOM, ownerW);
        if (perform) {
            layoutPadding[0] = edgeValue(padding, YogaEdge.LEFT, ownerW);
            layoutPadding[1] = edgeValue(padding, YogaEdge.TOP, ownerW);
            layoutPadding[2] = edgeValue(padding, YogaEdge.RIGHT, ownerW);
            layoutPadding[3] = edgeValue(padding, YogaEdge.BOTTOM, ownerW);
        }
        float innerW = wm == YogaMeasureMode.UNDEFINED ? Float.NaN : Math.max(0f, w - pl - pr);
        float innerH = hm == YogaMeasureMode.UNDEFINED ? Float.NaN : Math.max(0f, h - pt - pb);
        float[] result;
        if (measureFunction != null && children.isEmpty()) {
            long m = measureFunction.measure(this, innerW, wm, innerH, hm);
            result = new float[]{fit(YogaMeasureOutput.getWidth(m) + pl + pr, w, wm, minW, maxW),
                    fit(YogaMeasureOutput.getHeight(m) + pt + pb, h, hm, minH, maxH)};
        } else if (children.isEmpty()) {
            result = new float[]{fit(pl + pr, w, wm, minW, maxW), fit(pt + pb, h, hm, minH, maxH)};
        } else {
            result = layoutChildren(w, wm, h, hm, innerW, innerH, pl, pr, pt, pb, minW, maxW, minH, maxH, perform);
        }
        if (perform) {
            layoutWidth = result[0];
            layoutHeight = result[1];
            hasNewLayout = true;
        } else {
            cache.put(key, result);
        }
        return result;
    }

    private static String key(float w, YogaMeasureMode wm, float h, YogaMeasureMode hm, float ownerW, float ownerH) {
        return w + "," + wm.ordinal() + "," + h + "," + hm.ordinal() + "," + ownerW + "," + ownerH;
    }

    /**
     * The size this node measured in the same room; or, as Yoga does for a leaf, the size it measured
     * with an axis undefined (its owner had no size there; Yoga's cache keeps no owner sizes) where it
     * is now offered at most a room that this size still fits.
     */
    private float[] cached(float w, YogaMeasureMode wm, float h, YogaMeasureMode hm, float ownerW, float ownerH) {
        float[] hit = cache.get(key(w, wm, h, hm, ownerW, ownerH));
        if (hit != null || measureFunction == null || !children.isEmpty()) return hit;
        if (wm == YogaMeasureMode.AT_MOST && Float.isNaN(width.resolve(ownerW))) hit = cached(Float.NaN, YogaMeasureMode.UNDEFINED, h, hm, Float.NaN, ownerH);
        if (hit != null && hit[0] <= w) return hit;
        hit = hm == YogaMeasureMode.AT_MOST && Float.isNaN(height.resolve(ownerH)) ? cached(w, wm, Float.NaN, YogaMeasureMode.UNDEFINED, ownerW, Float.NaN) : null;
        return hit != null && hit[1] <= h ? hit : null;
    }

    private static final class Item {
        YogaNode node;
        float mainLead, mainTrail, crossLead, crossTrail;
        float hypo, grow, shrink, basis, main, cross;
        boolean stretch;

        float mainMargins() {
            return mainLead + mainTrail;
        }

        float crossMargins() {
            return crossLead + crossTrail;
        }
    }

    private float[] layoutChildren(float w, YogaMeasureMode wm, float h, YogaMeasureMode hm, float innerW, float innerH,
                                   float pl, float pr, float pt, float pb, float minW, float maxW, float minH, float maxH,
                                   boolean perform) {
        boolean row = isRow(flexDirection);
        float mainInner = row ? innerW : innerH;
        YogaMeasureMode mainMode = row ? wm : hm;
        float crossInner = row ? innerH : innerW;
        YogaMeasureMode crossMode = row ? hm : wm;
        YogaMeasureMode atMostMain = Float.isNaN(mainInner) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
        YogaMeasureMode atMostCross = Float.isNaN(crossInner) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;

        List<Item> items = new ArrayList<>();
        for (YogaNode c : children) {
            if (c.display == YogaDisplay.NONE) {
                if (perform) {
                    c.layout(0f, YogaMeasureMode.EXACTLY, 0f, YogaMeasureMode.EXACTLY, innerW, innerH, true);
                    c.layoutX = c.layoutY = 0f;
                }
                continue;
            }
            if (c.positionType == YogaPositionType.ABSOLUTE) continue;
            Item it = new Item();
            it.node = c;
            float ml = edgeValue(c.margin, YogaEdge.LEFT, innerW), mr = edgeValue(c.margin, YogaEdge.RIGHT, innerW);
            float mt = edgeValue(c.margin, YogaEdge.TOP, innerW), mb = edgeValue(c.margin, YogaEdge.BOTTOM, innerW);
            it.mainLead = row ? ml : mt;
            it.mainTrail = row ? mr : mb;
            it.crossLead = row ? mt : ml;
            it.crossTrail = row ? mb : mr;
            YogaValue crossDim = row ? c.height : c.width;
            it.stretch = alignOf(c) == YogaAlign.STRETCH && Float.isNaN(crossDim.resolve(crossInner));
            // as in Yoga, a flex basis counts only where this node's main size is known
            float basis = Float.isNaN(mainInner) ? Float.NaN : c.flex > 0 && c.flexBasis.unit == YogaUnit.AUTO ? 0f : c.flexBasis.resolve(mainInner);
            if (Float.isNaN(basis)) basis = (row ? c.width : c.height).resolve(mainInner);
            if (Float.isNaN(basis)) {
                // as in Yoga, a scroll container leaves its content unbounded along its main axis
                float room = Float.isNaN(mainInner) || overflow == YogaOverflow.SCROLL ? Float.NaN : mainInner - it.mainMargins();
                float[] s = measure(c, row, room, atMostMain, crossFor(it, crossInner, crossMode, atMostCross), crossModeFor(it, crossInner, crossMode, atMostCross), innerW, innerH);
                basis = row ? s[0] : s[1];
            }
            it.basis = basis;
            float minMain = (row ? c.minWidth : c.minHeight).resolve(mainInner);
            float maxMain = (row ? c.maxWidth : c.maxHeight).resolve(mainInner);
            it.hypo = clamp(basis, minMain, maxMain);
            it.grow = c.getFlexGrow();
            it.shrink = c.getFlexShrink();
            items.add(it);
        }

        // lines
        List<List<Item>> lines = new ArrayList<>();
        List<Item> line = new ArrayList<>();
        float lineUsed = 0f;
        boolean wraps = wrap != YogaWrap.NO_WRAP && !Float.isNaN(mainInner);
        for (Item it : items) {
            float need = it.hypo + it.mainMargins();
            if (wraps && !line.isEmpty() && lineUsed + need > mainInner + 0.001f) {
                lines.add(line);
                line = new ArrayList<>();
                lineUsed = 0f;
            }
            line.add(it);
            lineUsed += need;
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(line);

        float maxLineMain = 0f;
        float[] lineCross = new float[lines.size()];
        for (int li = 0; li < lines.size(); li++) {
            List<Item> ln = lines.get(li);
            float used = 0f, totalGrow = 0f, totalShrink = 0f;
            for (Item it : ln) {
                used += it.hypo + it.mainMargins();
                totalGrow += it.grow;
                totalShrink += it.shrink * it.basis;
            }
            float free = Float.isNaN(mainInner) ? 0f : mainInner - used;
            if (mainMode == YogaMeasureMode.AT_MOST && totalGrow == 0f && free > 0f) free = 0f;
            for (Item it : ln) {
                YogaNode c = it.node;
                float minMain = (row ? c.minWidth : c.minHeight).resolve(mainInner);
                float maxMain = (row ? c.maxWidth : c.maxHeight).resolve(mainInner);
                float m = it.hypo;
                if (free > 0f && totalGrow > 0f) m = it.hypo + free * it.grow / totalGrow;
                else if (free < 0f && totalShrink > 0f) m = it.hypo + free * it.shrink * it.basis / totalShrink;
                it.main = Math.max(0f, clamp(m, minMain, maxMain));
            }
            float lc = 0f;
            boolean singleExact = !wraps && crossMode == YogaMeasureMode.EXACTLY;
            for (Item it : ln) {
                float cRoom = crossFor(it, crossInner, crossMode, atMostCross);
                YogaMeasureMode cMode = singleExact || !it.stretch ? crossModeFor(it, crossInner, crossMode, atMostCross) : atMostCross;
                if (!singleExact && it.stretch) cRoom = Float.isNaN(crossInner) ? Float.NaN : crossInner - it.crossMargins();
                float[] s = measure(it.node, row, it.main, YogaMeasureMode.EXACTLY, cRoom, cMode, innerW, innerH);
                it.cross = row ? s[1] : s[0];
                lc = Math.max(lc, it.cross + it.crossMargins());
            }
            if (singleExact) lc = crossInner;
            for (Item it : ln) {
                if (it.stretch) {
                    float target = Math.max(0f, lc - it.crossMargins());
                    if (target != it.cross) {
                        float[] s = measure(it.node, row, it.main, YogaMeasureMode.EXACTLY, target, YogaMeasureMode.EXACTLY, innerW, innerH);
                        it.cross = row ? s[1] : s[0];
                    }
                }
            }
            lineCross[li] = lc;
            float lineMain = 0f;
            for (Item it : ln) lineMain += it.main + it.mainMargins();
            maxLineMain = Math.max(maxLineMain, lineMain);
        }

        float totalCross = 0f;
        for (float lc : lineCross) totalCross += lc;
        float mainPad = row ? pl + pr : pt + pb;
        float crossPad = row ? pt + pb : pl + pr;
        // as in Yoga, an "at most" room bounds a container's content only when it scrolls
        float mainSize = fit(maxLineMain + mainPad, row ? w : h, unlessScroll(mainMode), row ? minW : minH, row ? maxW : maxH);
        float crossSize = fit(totalCross + crossPad, row ? h : w, unlessScroll(crossMode), row ? minH : minW, row ? maxH : maxW);
        float[] size = row ? new float[]{mainSize, crossSize} : new float[]{crossSize, mainSize};
        if (!perform) return size;

        float finalMainInner = Math.max(0f, mainSize - mainPad);
        float finalCrossInner = Math.max(0f, crossSize - crossPad);
        float finalInnerW = row ? finalMainInner : finalCrossInner;
        float finalInnerH = row ? finalCrossInner : finalMainInner;
        // lines along the cross axis (align-content)
        float extra = lines.size() > 0 ? finalCrossInner - totalCross : 0f;
        float crossLead = 0f, crossBetween = 0f, crossAdd = 0f;
        if (wraps && extra > 0f) {
            switch (alignContent) {
                case CENTER:
                    crossLead = extra / 2f;
                    break;
                case FLEX_END:
                    crossLead = extra;
                    break;
                case STRETCH:
                    crossAdd = extra / lines.size();
                    break;
                case SPACE_BETWEEN:
                    crossBetween = lines.size() > 1 ? extra / (lines.size() - 1) : 0f;
                    break;
                case SPACE_AROUND:
                    crossBetween = extra / lines.size();
                    crossLead = crossBetween / 2f;
                    break;
                default:
                    break;
            }
        } else if (!wraps) {
            lineCross[0] = Math.max(lineCross[0], finalCrossInner);
        }
        float crossPos = crossLead;
        for (int li = 0; li < lines.size(); li++) {
            List<Item> ln = lines.get(li);
            float lc = lineCross[li] + crossAdd;
            float used = 0f;
            for (Item it : ln) used += it.main + it.mainMargins();
            float leftover = finalMainInner - used;
            float lead = 0f, between = 0f;
            int n = ln.size();
            switch (justifyContent) {
                case CENTER:
                    lead = leftover / 2f;
                    break;
                case FLEX_END:
                    lead = leftover;
                    break;
                case SPACE_BETWEEN:
                    between = leftover > 0 && n > 1 ? leftover / (n - 1) : 0f;
                    break;
                case SPACE_AROUND:
                    between = leftover > 0 && n > 0 ? leftover / n : 0f;
                    lead = between / 2f;
                    break;
                case SPACE_EVENLY:
                    between = leftover > 0 ? leftover / (n + 1) : 0f;
                    lead = between;
                    break;
                default:
                    break;
            }
            float mainPos = lead;
            for (Item it : ln) {
                YogaNode c = it.node;
                float cross = it.cross;
                if (it.stretch) cross = Math.max(0f, lc - it.crossMargins());
                float cw = row ? it.main : cross;
                float ch = row ? cross : it.main;
                c.layout(cw, YogaMeasureMode.EXACTLY, ch, YogaMeasureMode.EXACTLY, finalInnerW, finalInnerH, true);
                float childMain = mainPos + it.mainLead;
                if (flexDirection == YogaFlexDirection.ROW_REVERSE || flexDirection == YogaFlexDirection.COLUMN_REVERSE) {
                    childMain = finalMainInner - childMain - it.main;
                }
                float offset;
                // BASELINE, like any value not listed, falls to offset 0 here, as flex-start
                // would. Yoga lines BASELINE items up on their baselines instead.
                switch (alignOf(c)) {
                    case CENTER:
                        offset = (lc - cross - it.crossMargins()) / 2f;
                        break;
                    case FLEX_END:
                        offset = lc - cross - it.crossMargins();
                        break;
                    default:
                        offset = 0f;
                }
                float childCross = crossPos + offset + it.crossLead;
                if (wrap == YogaWrap.WRAP_REVERSE) childCross = finalCrossInner - childCross - cross;
                float x = pl + (row ? childMain : childCross);
                float y = pt + (row ? childCross : childMain);
                float left = positionValue(c.position, YogaEdge.LEFT, finalInnerW);
                float right = positionValue(c.position, YogaEdge.RIGHT, finalInnerW);
                float top = positionValue(c.position, YogaEdge.TOP, finalInnerH);
                float bottom = positionValue(c.position, YogaEdge.BOTTOM, finalInnerH);
                x += !Float.isNaN(left) ? left : !Float.isNaN(right) ? -right : 0f;
                y += !Float.isNaN(top) ? top : !Float.isNaN(bottom) ? -bottom : 0f;
                c.layoutX = x;
                c.layoutY = y;
                c.layoutMargin[0] = row ? it.mainLead : it.crossLead;
                c.layoutMargin[1] = row ? it.crossLead : it.mainLead;
                c.layoutMargin[2] = row ? it.mainTrail : it.crossTrail;
                c.layoutMargin[3] = row ? it.crossTrail : it.mainTrail;
                mainPos += it.main + it.mainMargins() + between;
            }
            crossPos += lc + crossBetween;
        }
        for (YogaNode c : children) {
            if (c.display == YogaDisplay.NONE || c.positionType != YogaPositionType.ABSOLUTE) continue;
            layoutAbsolute(c, size[0], size[1], pl, pr, pt, pb);
        }
        return size;
    }

    private void layoutAbsolute(YogaNode c, float w, float h, float pl, float pr, float pt, float pb) {
        float innerW = Math.max(0f, w - pl - pr);
        float innerH = Math.max(0f, h - pt - pb);
        float left = positionValue(c.position, YogaEdge.LEFT, innerW);
        float right = positionValue(c.position, YogaEdge.RIGHT, innerW);
        float top = positionValue(c.position, YogaEdge.TOP, innerH);
        float bottom = positionValue(c.position, YogaEdge.BOTTOM, innerH);
        float ml = edgeValue(c.margin, YogaEdge.LEFT, innerW), mr = edgeValue(c.margin, YogaEdge.RIGHT, innerW);
        float mt = edgeValue(c.margin, YogaEdge.TOP, innerW), mb = edgeValue(c.margin, YogaEdge.BOTTOM, innerW);
        float cw = c.width.resolve(innerW);
        float ch = c.height.resolve(innerH);
        if (Float.isNaN(cw) && !Float.isNaN(left) && !Float.isNaN(right)) cw = w - left - right - ml - mr;
        if (Float.isNaN(ch) && !Float.isNaN(top) && !Float.isNaN(bottom)) ch = h - top - bottom - mt - mb;
        float[] s = c.layout(Float.isNaN(cw) ? innerW : cw, Float.isNaN(cw) ? (Float.isNaN(innerW) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST) : YogaMeasureMode.EXACTLY,
                Float.isNaN(ch) ? innerH : ch, Float.isNaN(ch) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.EXACTLY, innerW, innerH, false);
        c.layout(s[0], YogaMeasureMode.EXACTLY, s[1], YogaMeasureMode.EXACTLY, innerW, innerH, true);
        // An absolute child with no inset on an axis sits at the padding edge plus its margin in
        // this stub. Yoga places such a child by the owner's justify-content on the main axis and
        // align-items on the cross axis, so under a centring or end-aligning owner it lands
        // elsewhere.
        c.layoutX = !Float.isNaN(left) ? left + ml : !Float.isNaN(right) ? w - right - mr - s[0] : pl + ml;
        c.layoutY = !Float.isNaN(top) ? top + mt : !Float.isNaN(bottom) ? h - bottom - mb - s[1] : pt + mt;
    }

    private float crossFor(Item it, float crossInner, YogaMeasureMode crossMode, YogaMeasureMode atMostCross) {
        return Float.isNaN(crossInner) ? Float.NaN : crossInner - it.crossMargins();
    }

    private YogaMeasureMode crossModeFor(Item it, float crossInner, YogaMeasureMode crossMode, YogaMeasureMode atMostCross) {
        if (it.stretch && crossMode == YogaMeasureMode.EXACTLY) return YogaMeasureMode.EXACTLY;
        return atMostCross;
    }

    /** Measures a child given room along this node's main and cross axes; returns {width, height}. */
    private static float[] measure(YogaNode c, boolean row, float main, YogaMeasureMode mainMode, float cross, YogaMeasureMode crossMode,
                                   float innerW, float innerH) {
        if (mainMode != YogaMeasureMode.UNDEFINED && Float.isNaN(main)) mainMode = YogaMeasureMode.UNDEFINED;
        if (crossMode != YogaMeasureMode.UNDEFINED && Float.isNaN(cross)) crossMode = YogaMeasureMode.UNDEFINED;
        if (!Float.isNaN(main)) main = Math.max(0f, main);
        if (!Float.isNaN(cross)) cross = Math.max(0f, cross);
        return row ? c.layout(main, mainMode, cross, crossMode, innerW, innerH, false)
                : c.layout(cross, crossMode, main, mainMode, innerW, innerH, false);
    }
}
