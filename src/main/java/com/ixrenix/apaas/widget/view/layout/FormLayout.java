/*
 * A Yoga-based form container that adds and removes child views and returns their Yoga nodes,
 * reports debounced clicks on its whole area, clips itself to a shape outline, and can paint a
 * border on chosen sides. The append and insert methods add the child and then fetch its node with
 * getYogaNodeForView. setShape installs an outline provider that, like getRadius, reads shape and
 * mode when it runs, so card mode gives rect shapes 5 dp corners. onDrawForeground uses direction
 * and mode to decide whether drawSepLines runs, and setbordersides builds a two-layer background
 * whose inset top layer leaves the border colour showing.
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
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormLayout extends YogaLayoutS implements IFormLayout, FormViewBehavior<Void>, ControlContainer {
    private OnLayoutClickListener clickListener;
    private String mode = "";
    /**
     * Time in ms of the last delivered click; starting at -1 lets the first release always pass
     * the 1000 ms gap check.
     */
    private long lastTimestamp = -1;
    /**
     * The empty default keeps getRadius from switching on null before setShape is called.
     */
    private String shape = "";
    private String direction = "";

    public FormLayout(Context context) {
        super(context);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read-only state does not change this container.
     */
    @Override
    public void setReadonly(boolean readonly) {

    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Form data refreshes leave this container unchanged.
     */
    @Override
    public void refresh(FormViewData formViewData) {

    }

    /**
     * 增加view到容器
     *
     * @param child        待增加的控件
     * @param layoutParams 布局参数
     */

    @Override
    public YogaNode appendView(View child, LayoutParams layoutParams) {
        // The child is attached first, so getYogaNodeForView finds the node for the view just
        // added.
        addView(child, layoutParams);
        return getYogaNodeForView(child);
    }

    @Override
    public YogaNode insertView(View child, View prevChild, LayoutParams layoutParams) {
        addView(child, prevChild, layoutParams);
        return getYogaNodeForView(child);
    }

    @Override
    public YogaNode insertView(View child, Integer index, LayoutParams layoutParams) {
        this.addView(child, index, layoutParams);
        return getYogaNodeForView(child);
    }

    @Override
    public void deleteView(View view) {
        super.removeView(view);
    }

    @Override
    public void deleteAllViews() {
        this.removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return this.getContext();
    }

    @Override
    public boolean isContainView(View view) {
        return super.isContainView(view);
    }


    public void setClickListener(OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShape(final String shape) {
        this.shape = shape;

        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                switch (shape) {
                    case "roundrect":
                        int r = DisplayUtil.dp2px(8);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), r);
                        break;
                    case "round":
                        float newSize = (getHeight() > getWidth()) ? getWidth() : getHeight();
                        int radius = DisplayUtil.dp2px((float) (0.5 * newSize));
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radius);
                        break;
                    case "rect":
                    default:
                        // mode is read when the outline is computed, not when setShape runs, so a
                        // setMode call after setShape still takes effect on the next outline
                        // update.
                        if("card".equals(mode)) {
                            int radius2 = DisplayUtil.dp2px(5);
                            outline.setRoundRect(0, 0, getWidth(), getHeight(), radius2);
                        } else {
                            outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                        }
                        break;
                }
            }
        });

        this.setClipToOutline(true);
    }

    public void setBgColor(int bgColor) {
        this.setBackgroundColor(bgColor);
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Returning true whenever a listener is set, ACTION_DOWN included, keeps the rest of the
     * gesture coming so the release arrives; with no listener it returns false and super is never
     * called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long newTimestamp = new Date().getTime();
            // Any release counts, with no movement check; with the last click at 2000 ms, a
            // release at 2500 is ignored but still consumed, while one at 3100 fires the listener.
            if (clickListener != null && newTimestamp - lastTimestamp > 1000) {
                lastTimestamp = newTimestamp;
                clickListener.onClick(this);
                return true;
            }
        }
        return clickListener != null;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Horizontal containers skip the separator drawing entirely.
        if ("horizontal".equals(direction)) {
            return;
        }

        // A null or empty mode counts the same as "plain" or "card".
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // Bounds come from the view's edges in its parent, not from 0,0.
            Rect bounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            drawSepLines(canvas, bounds);
        }
    }

    @Override
    public float getRadius() {
        float radiusValue = 0;
        // Must match the outline rules in setShape; for example "round" on a 120 by 80 view gives
        // dp2px(40).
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
                if("card".equals(mode)) {
                    radiusValue = DisplayUtil.dp2px(5);
                } else{
                    radiusValue = 0;
                }
                break;

        }
        return radiusValue;
    }
    /**
     * Layer 0 is filled with the border colour and layer 1 with the fill colour, inset on the
     * sides named in bodersizes, so the border shows only there; sides are matched by substring,
     * so "top,bottom" borders those two; a null bodersizes or shape throws NullPointerException.
     */
    public void setbordersides(float width , final int bodercolor, int backgroupcolor, final String shape, String bodersizes){
        int bodersize= DisplayUtil.dp2px(width);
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
                // The radius depends on the laid-out size, so it is set after each layout pass and
                // applied to both layers.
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

        // A background colour of 0 is taken as none, giving a white inner layer.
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
        // The inset order is left, top, right, bottom, and only layer 1 is inset.
        layerDrawable.setLayerInset(1,leftsize,topsize,rightsize,bottomsize);
        setBackground(layerDrawable);
    }
}
