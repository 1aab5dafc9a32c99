/*
 * A scroll container for form layouts that adds children through addView and returns the Yoga node
 * that getYogaLayout holds for each, reports taps to an optional listener, and styles itself with
 * a clipping outline, a layered border background and separator lines drawn over its content.
 * Touches are declined when the content fits and no listener is set. Otherwise the press position
 * stored on ACTION_DOWN is compared on ACTION_UP to tell a tap from a drag. The shape string set
 * by setShape drives both the clipping outline and getRadius, while mode and direction decide
 * whether onDrawForeground draws separators.
 */
package com.ixrenix.apaas.widget.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.ScrollViewS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormScrollView extends ScrollViewS implements FormViewBehavior<Void>, IFormLayout, ControlContainer {


    /**
     * Optional; while null, taps are never reported and touch handling depends only on whether the
     * content can scroll.
     */
    private OnLayoutClickListener clickListener;
    /**
     * Time in milliseconds of the last reported click; -1 lets the first tap pass the one-second
     * check.
     */
    private long lastTimestamp = -1;
    /**
     * Y of the last ACTION_DOWN seen here, NaN when no press is pending; cleared after every
     * ACTION_UP.
     */
    private float downY = Float.NaN;
    /**
     * Empty by default, which getRadius and the outline treat like "rect".
     */
    private String shape = "";
    /**
     * An empty mode is handled like "plain" or "card" and gets separator lines.
     */
    private String mode = "";
    /**
     * "horizontal" suppresses separator drawing whatever the mode.
     */
    private String direction = "";

    public FormScrollView(Context context) {
        super(context);
        init(context);
    }

    public FormScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Stretches a shorter child to the viewport height so the form still fills this view.
        setFillViewport(true);
    }


    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public YogaNode appendView(View childView, YogaLayoutS.LayoutParams lp) {
        addView(childView, lp);
        return getYogaLayout().getYogaNodeForView(childView);
    }

    @Override
    public YogaNode insertView(View childView, View beforeSibling, YogaLayoutS.LayoutParams params) {
        addView(childView, beforeSibling, params);
        return getYogaLayout().getYogaNodeForView(childView);
    }

    @Override
    public YogaNode insertView(View childView, Integer insertPosition, YogaLayoutS.LayoutParams params) {
        addView(childView, insertPosition, params);
        return getYogaLayout().getYogaNodeForView(childView);
    }

    @Override
    public void deleteView(View childView) {
        removeView(childView);
    }

    @Override
    public void deleteAllViews() {
        removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setClickListener(OnLayoutClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll() && clickListener == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The superclass sees the release first so a scroll or fling in progress is completed
            // even when the event then counts as a click.
            boolean handled = super.onTouchEvent(ev);
            long current = new Date().getTime();
            // A release whose press went to a child (the scroll took the drag over) counts as dragged.
            boolean dragged = Float.isNaN(downY) || Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Cleared so a later release without its own ACTION_DOWN here counts as dragged.
            downY = Float.NaN;
            // ignore repeated clicks within one second
            if (clickListener != null && !dragged && current - lastTimestamp > 1000) {
                lastTimestamp = current;
                clickListener.onClick(this);
                // Returns true in place of the superclass result once a click is reported.
                return true;
            }
            return handled;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True when the first child plus vertical padding is taller than this view: height 500, child
     * 480 and padding 16+16 give 500 < 512, so it scrolls. With no child it is false.
     */
    private boolean canScroll() {
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return false;
    }

    /**
     * Size is read inside getOutline, so the outline follows the dimensions at the moment the
     * framework queries it. Clipping to the outline cuts both background and children to the
     * shape.
     */
    public void setShape(String shape) {
        this.shape = shape;
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                switch (shape) {
                    case "roundrect":
                        int roundRadius = DisplayUtil.dp2px(8);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), roundRadius);
                        break;
                    case "round":
                        int radius = DisplayUtil.dp2px(0.5f*(getHeight() > getWidth() ? getWidth() : getHeight()));
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radius);
                        break;
                    case "rect":
                    // Unknown shapes, including the empty default, get square corners.
                    default:
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                }
            }
        };

        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
    }

    public void setBgColor(int bgColor) {
        setBackgroundColor(bgColor);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if ("horizontal".equals(direction)) {
            return;
        }
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // getLeft and getTop are positions within the parent, so this rectangle is in parent
            // coordinates rather than starting at zero.
            Rect area = new Rect(getLeft(), getTop(), getRight(), getBottom());
            drawSepLines(canvas, area);
        }
    }

    @Override
    public void refresh(FormViewData resolver) {

    }

    @Override
    public float getRadius() {
        switch (shape) {
            case "roundrect":
                return DisplayUtil.dp2px(8);
            case "round":
                float mRound = 0.5f*(getHeight() > getWidth() ? getWidth() : getHeight());
                return DisplayUtil.dp2px(mRound);
            case "rect":
            default:
                return 0;
        }
    }

    /**
     * Builds a two-layer background: a bottom layer in the border color and a top fill layer inset
     * by the border width on each side named in bodersize, so the border shows only on those
     * edges. Sides are found by substring, so "left,top" with width 2 gives insets of dp2px(2) on
     * the left and top and 0 elsewhere. A null shape makes the switch throw.
     */
    public void setbordersides(float boderwidth, int bodercolor, int backgroupcolor, String shape, String bodersize) {
        int mBodersWidth = DisplayUtil.dp2px(boderwidth);
        int unLeftBorder = bodersize.contains("left") ? mBodersWidth : 0;
        int unTopBorder = bodersize.contains("top") ? mBodersWidth : 0;
        int unBottomBorder = bodersize.contains("bottom") ? mBodersWidth : 0;
        int unRightBorder = bodersize.contains("right") ? mBodersWidth : 0;
        GradientDrawable backgrounpdrawable = new GradientDrawable();
        GradientDrawable foregrounpdrawable = new GradientDrawable();
        switch (shape) {
            case "rect":
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
            default:
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
                break;
            case "round":
                // The round radius needs the laid-out size, so it is set on each global layout
                // pass, when width and height are known.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int mRound = DisplayUtil.dp2px(0.5f * (getHeight() > getWidth() ? getWidth() : getHeight()));
                        backgrounpdrawable.setCornerRadius(mRound);
                        foregrounpdrawable.setCornerRadius(mRound);
                    }
                });
                break;
            case "roundrect":
                int mRoundRect = DisplayUtil.dp2px(8);
                backgrounpdrawable.setCornerRadius(mRoundRect);
                foregrounpdrawable.setCornerRadius(mRoundRect);
                break;
        }
        // A background color of 0 counts as unset, so the fill becomes white; the border color
        // fills the bottom layer in both cases.
        if (backgroupcolor == 0) {
            backgrounpdrawable.setColor(bodercolor);
            foregrounpdrawable.setColor(ColorUtil.parseColor("white"));
        } else {
            backgrounpdrawable.setColor(bodercolor);
            foregrounpdrawable.setColor(backgroupcolor);
        }
        Drawable[] drawables = {backgrounpdrawable, foregrounpdrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 1 is the fill, and its insets uncover the border layer only on the chosen sides.
        layerDrawable.setLayerInset(1, unLeftBorder, unTopBorder, unRightBorder, unBottomBorder);
        setBackground(layerDrawable);

    }
}
