/*
 * A horizontally scrolling form container that adds and removes child views and returns their Yoga
 * nodes, turns short taps into debounced click callbacks, clips itself to a shape outline, and can
 * paint a border on chosen sides. The append and insert methods call addView and then fetch the
 * child's node through getYogaLayout(). Touch events pass through onTouchEvent, which tracks tap
 * state across down, move and up before deciding whether to fire the listener. The shape string
 * drives both the clipping outline and getRadius, while mode and direction decide in
 * onDrawForeground whether drawSepLines runs.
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
import com.ixrenix.apaas.base.component.layout.HScrollViewS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormHScrollView extends HScrollViewS implements FormViewBehavior<Void>, IFormLayout, ControlContainer {
    /**
     * Time in ms of the last delivered click; starting at -1 means the first tap always clears the
     * 1000 ms gap check.
     */
    private long lastTimestamp=-1;
    private OnLayoutClickListener clickListener;
    /**
     * X of the latest ACTION_DOWN, the point each move is measured against to detect a sideways
     * drag.
     */
    private float downX;
    /**
     * True from a down until a move passes the touch slop or the release arrives.
     */
    private boolean tapping;
    /**
     * Read by getRadius as well as setShape; the empty default keeps the switch there from getting
     * null before setShape is called.
     */
    private String shape = "";
    /**
     * Read only in onDrawForeground, where empty, "plain" or "card" let the separator drawing run.
     */
    private String mode = "";
    private String direction = "";

    public FormHScrollView(Context context) {
        super(context);
        init(context);
    }

    public FormHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from both constructors, so fill-viewport is on however the view is created.
     */
    private void init(Context context) {
        setFillViewport(true);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * 增加view到容器
     *
     * @param child        待增加的控件
     * @param layoutParams 布局参数
     */

    @Override
    public YogaNode appendView(View child, YogaLayoutS.LayoutParams layoutParams) {
        // The child is attached first, then its node is looked up, so the node returned belongs to
        // the view just added.
        addView(child, layoutParams);
        return getYogaLayout().getYogaNodeForView(child);
    }

    @Override
    public YogaNode insertView(View child, View prevChild, YogaLayoutS.LayoutParams layoutParams) {
        addView(child, prevChild, layoutParams);
        return getYogaLayout().getYogaNodeForView(child);
    }

    @Override
    public YogaNode insertView(View child, Integer index, YogaLayoutS.LayoutParams layoutParams) {
        this.addView(child, index, layoutParams);
        return getYogaLayout().getYogaNodeForView(child);
    }

    @Override
    public void deleteView(View view) {
        this.removeView(view);
    }

    @Override
    public void deleteAllViews() {
        this.removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return this.getContext();
    }

    /**
     * 设置点击事件
     *
     * @param clickListener
     */
    public void setClickListener(OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * With no click listener and content that fits, this returns false so the parent handles the
     * touch. With a listener, a release that ends a tap (no sideways drag past the touch slop) more
     * than 1000 ms after the last accepted click fires it and consumes the event. Every event,
     * releases included, goes to the scrolling handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when there is nothing to scroll and nothing to click lets the parent
        // take the gesture.
        if ((!this.canScroll() && this.clickListener == null)) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            tapping = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // The drag test is on distance alone, either direction; with a slop of 24 px a move
            // from 100 to 130 ends the tap, while 100 to 120 does not.
            tapping = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean wasTap = tapping;
            // Cleared before anything else so a true value never carries into the next gesture.
            tapping = false;
            // The scroll handler sees the release even when a click then consumes it, so scrolling
            // ends normally.
            boolean handled = super.onTouchEvent(ev);
            long newTimestamp = new Date().getTime();
            // Example: last click at 5000 ms and a tap released at 5800 gives a gap of 800, so no
            // click and super's result is returned; released at 6100, the gap is 1100 and the
            // click fires.
            if (wasTap && clickListener != null && newTimestamp - lastTimestamp > 1000) {
                lastTimestamp = newTimestamp;
                clickListener.onClick(this);
                return true;
            }
            return handled;
    }
        // Down, move and every other action go straight to the scroll handler.
        return super.onTouchEvent(ev);
    }

    /**
     * Example: view width 300 with padding 10 and 10, child width 300 gives 300 < 320, so true;
     * with no child it is false.
     */
    private boolean canScroll() {
        View child = this.getChildAt(0);
        if (child != null) {
            int childWidth = child.getWidth();
            return this.getWidth() < childWidth + this.getPaddingLeft() + this.getPaddingRight();
        }
        return false;
    }

    public void setShape(final String shape) {
        this.shape = shape;

        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // getOutline uses the current width and height each time the outline is
                // recomputed; a null shape throws NullPointerException here, since a String switch
                // cannot take null.
                switch (shape) {
                    case "roundrect":
                        int borderRadius = DisplayUtil.dp2px(8);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), borderRadius);
                        break;
                    case "round":
                        // Example: width 200 and height 100 give newSize 100, so the radius is
                        // dp2px(50).
                        float newSize = (getHeight() > getWidth()) ? getWidth() : getHeight();
                        int radius = DisplayUtil.dp2px((float) (0.5 * newSize));
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radius);
                        break;
                    case "rect":
                    default:
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                        break;
                }
            }
        });

        // Without clipping the outline would only shape the shadow, not the drawn content.
        this.setClipToOutline(true);
    }

    public void setBgColor(int bgColor) {
        this.setBackgroundColor(bgColor);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if ("horizontal".equals(direction)) {
            return;
        }

        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // Bounds come from getLeft/getTop/getRight/getBottom, so they are the view's position
            // in its parent rather than starting at 0,0.
            Rect bounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            drawSepLines(canvas, bounds);
        }
    }
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }
    @Override
    public float getRadius() {
        float radiusValue = 0;
        // Follows the same rules as the outline in setShape; an unknown shape gives 0.
        switch (this.shape) {

            case "roundrect":
                radiusValue = DisplayUtil.dp2px(8);
                break;
            case "round":
                float newSize = (this.getHeight() > this.getWidth()) ? this.getWidth() : this.getHeight();
                radiusValue = DisplayUtil.dp2px((float) (0.5 * newSize));
                break;
            case "rect":
            default:
                break;

        }
        return radiusValue;
    }
    /**
     * Builds a two-layer background: layer 0 filled with the border colour, layer 1 with the fill
     * colour and inset on the chosen sides, so the border colour shows only there; a null
     * bodersizes or shape throws NullPointerException.
     */
    public void setbordersides(float width , final int bodercolor, int backgroupcolor, final String shape, String bodersizes){
        int bodersize= DisplayUtil.dp2px(width);
        // Matching is by substring, so "left,top" with width 1 gives dp2px(1) on the left and top
        // and 0 on right and bottom.
        int leftsize= bodersizes.contains("left")==true?bodersize:0;
        int topsize= bodersizes.contains("top")==true?bodersize:0;
        int bottomsize= bodersizes.contains("bottom")==true?bodersize:0;
        int rightsize= bodersizes.contains("right")==true?bodersize:0;
        final GradientDrawable backgrounpdrawable=new GradientDrawable();
        final GradientDrawable foregrounpdrawable=new GradientDrawable();

        switch (shape){

            case "roundrect":
                backgrounpdrawable.setCornerRadius(DisplayUtil.dp2px(8));
                foregrounpdrawable.setCornerRadius(DisplayUtil.dp2px(8));
                break;
            case "round":
                // The radius needs the laid-out size, so it is set from a global layout listener,
                // which recomputes it on each layout pass and updates both layers.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    //布局完成后，以宽高中较小值的一半作为圆角半径
                    @Override
                    public void onGlobalLayout() {
                        float newSize = (getHeight() > getWidth()) ? getWidth() : getHeight();
                        int radius = DisplayUtil.dp2px((float) (0.5 * newSize));
                        backgrounpdrawable.setCornerRadius(radius);
                        foregrounpdrawable.setCornerRadius(radius);
                    }
                });
                break;
            case "rect":
            default:
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
                break;
        }

        // A background colour of 0 is taken as none, and the inner layer is filled white instead.
        if(backgroupcolor==0){
            backgrounpdrawable.setColor(bodercolor);
            foregrounpdrawable.setColor(ColorUtil.parseColor("white"));
        }else{
            backgrounpdrawable.setColor(bodercolor);
            foregrounpdrawable.setColor(backgroupcolor);
        }
        Drawable[] layers = new Drawable[2];
        layers[0] = backgrounpdrawable;
        layers[1] = foregrounpdrawable;

        LayerDrawable layerDrawable=new LayerDrawable(layers);
        // Only layer 1 is inset, by the per-side sizes in left, top, right, bottom order.
        layerDrawable.setLayerInset(1,leftsize,topsize,rightsize,bottomsize);
        setBackground(layerDrawable);
    }
}
