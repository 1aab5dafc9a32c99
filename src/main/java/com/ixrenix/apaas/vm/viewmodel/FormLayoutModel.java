/*
 * Container view model that picks a plain layout, a vertical scroll view or a horizontal scroll
 * view from the model's overflow, flex and direction. layoutParamConfig applies card margins and
 * the model's flex settings to the yoga params. After load, viewDidLoad applies shape, background,
 * mode, direction and borders to whichever container was built. It then attaches the "onclicked"
 * handler unless the view style is List or no handler is set.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormLayoutBean;
import com.ixrenix.apaas.widget.view.layout.FormHScrollView;
import com.ixrenix.apaas.widget.view.layout.FormLayout;
import com.ixrenix.apaas.widget.view.layout.FormScrollView;
import com.ixrenix.apaas.widget.view.layout.OnLayoutClickListener;

public class FormLayoutModel extends FormControlViewModel {

    private FormLayoutBean getModel() {

        return (FormLayoutBean) model;
    }

    @Override
    public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
        YogaLayoutS.LayoutParams layoutParams = super.layoutParamConfig(context);
        FormLayoutSetting formLayoutSetting = new FormLayoutSetting(layoutParams, context);

        // Card mode adds a 12dp margin on the left and right.
        if ("card".equals(this.getMode())) {
            if (layoutParams != null) {
                layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12.0F));
                layoutParams.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12.0F));
            }
        }

        // The model's flex settings go through a FormLayoutSetting built on the same params object
        // that is returned.
        formLayoutSetting.setAlignItems(getModel().alignItems);
        formLayoutSetting.setFlexWrap(getModel().flexWrap);
        formLayoutSetting.setFlexDirection(getModel().flexDirection);
        formLayoutSetting.setJustifyContent(getModel().justifyContent);
        return layoutParams;
    }

    @Override
    public FormViewBehavior initView(Context context) {


        ViewType type = ViewType.auto;

        // An overFlow that is present but empty counts as unset, and the container type is chosen
        // from flex and its children.
        if (getModel().overFlow != null && getModel().overFlow.isEmpty()) {

            // 子节点中有可伸缩的列表类控件时，容器本身不滚动
            if (canHiddenWhenOverFlow()) {
                // Example: a root container with flex "1" holding a "list" child with flex "1"
                // becomes noScroll, so a FormLayout is built.
                for (FormViewModel childNode : getChildNodes()) {
                    if (isRecycleView(childNode.getType()) && SafeParser.safeToInt(childNode.getFlex()) > 0) {
                        type = ViewType.noScroll;
                        break;
                    }
                }
            }

            if (type == ViewType.auto) {
                // In the auto case, flex "0" gives a plain layout and any other flex gives a
                // vertical scroll view.
                if ("0".equals(getFlex())) {
                    return new FormLayout(context);
                } else {
                    return new FormScrollView(context);
                }
            }
            return new FormLayout(context);
        }


        // Explicit scroll scrolls vertically for direction "vertical" or "" when flex is not "0";
        // a null direction matches neither check and gets a plain layout.
        if ("scroll".equals(getModel().overFlow) &&
                !"0".equals(getFlex()) &&
                ("vertical".equals(getModel().flexDirection) || "".equals(getModel().flexDirection))) {
            return new FormScrollView(context);
        }
        // Horizontal scrolling does not look at flex.
        if ("scroll".equals(getModel().overFlow) && "horizontal".equals(getModel().flexDirection)) {

            return new FormHScrollView(context);
        }
        return new FormLayout(context);
    }

    /**
     * Control types treated as list-like children when deciding whether the container itself may
     * scroll.
     */
    protected boolean isRecycleView(String type) {
        return "list".equals(type) ||
                "sectionlist".equals(type) ||
                "accordion".equals(type) ||
                "fragmenteditor".equals(type) ||
                "reorderlist".equals(type) ||
                "affairlistnav".equals(type);
    }

    /**
     * Only a root container (no parent) with flex exactly "1" can give up scrolling to a list
     * child.
     */
    protected boolean canHiddenWhenOverFlow() {
        return this.getParentModel() == null && "1".equals(this.getFlex());
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);


        setBgColor();

        // List-style views get their background, but no click listener.
        if (getViewStyle() == ViewStyle.List) {
            return;
        }
        EventTriggerBean eventTriggerBean = getEvent("onclicked");
        OnLayoutClickListener clickListener = view -> execEvent2(eventTriggerBean);

        // Without an onclicked event that has a handler, no listener is attached at all.
        if (eventTriggerBean == null || TextUtils.isEmpty(eventTriggerBean.getHandler())) {
            return;
        }
        // Each container class has its own setClickListener, so each one needs its own cast.
        if (behavior instanceof FormLayout) {
            ((FormLayout) behavior).setClickListener(clickListener);
        } else if (behavior instanceof FormScrollView) {
            ((FormScrollView) behavior).setClickListener(clickListener);
        } else if (behavior instanceof FormHScrollView) {
            ((FormHScrollView) behavior).setClickListener(clickListener);
        }
    }

    private void setBgColor() {
        // The background color is parsed once and reused for the fill and the border call.
        int bg = ColorUtil.parseColor(this.getBackGroundColor());
        if (behavior instanceof FormLayout) {
            ((FormLayout) behavior).setShape(getModel().getShape());
            ((FormLayout) behavior).setBgColor(bg);
            ((FormLayout) behavior).setMode(getMode());
            ((FormLayout) behavior).setDirection(getModel().flexDirection);
            // Non-empty border sides draw the borders with the background folded in; otherwise
            // only the plain background color is set.
            if (!TextUtils.isEmpty(getModel().getBorderSides())) {
                ((FormLayout) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(),
                        bg, getModel().getShape(), getModel().getBorderSides());
            } else {
                ((View) behavior).setBackgroundColor(bg);
            }
        } else if (behavior instanceof FormScrollView) {
            ((FormScrollView) behavior).setShape(getModel().getShape());
            ((FormScrollView) behavior).setBgColor(bg);
            ((FormScrollView) behavior).setMode(getMode());
            ((FormScrollView) behavior).setDirection(getModel().flexDirection);
            if (!TextUtils.isEmpty(getModel().getBorderSides())) {
                ((FormScrollView) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(),
                        bg, getModel().getShape(), getModel().getBorderSides());
            } else {
                ((View) behavior).setBackgroundColor(bg);
            }
        } else if (behavior instanceof FormHScrollView) {
            ((FormHScrollView) behavior).setShape(getModel().getShape());
            ((FormHScrollView) behavior).setBgColor(bg);
            ((FormHScrollView) behavior).setMode(getMode());
            ((FormHScrollView) behavior).setDirection(getModel().flexDirection);
            ((View) behavior).setBackgroundColor(bg);
            if (!TextUtils.isEmpty(getModel().getBorderSides())) {
                ((FormHScrollView) behavior).setbordersides(getModel().getBorderWidth(), getModel().getBorderColor(),
                        bg, getModel().getShape(), getModel().getBorderSides());
            } else {
                ((View) behavior).setBackgroundColor(bg);
            }
        }
    }

    /**
     * auto lets flex decide between plain and scrolling containers; noScroll forces a plain
     * FormLayout.
     */
    enum ViewType {
        auto,
        noScroll,
    }

}
