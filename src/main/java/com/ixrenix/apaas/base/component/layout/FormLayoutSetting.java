/*
 * Translates string layout attributes into numeric Yoga parameters, all written through setParam
 * on one YogaLayoutS.LayoutParams. Enum-like attributes go through the FormLayout* match methods
 * and always write a value, substituting a default when the text is not recognized. Numeric
 * attributes are skipped when the text is null or empty, so an earlier value on the params
 * survives. Sizes, margins and paddings are parsed as floats and passed through DisplayUtil.dp2px,
 * flex factors are parsed as ints, and parse failures become 0 instead of exceptions.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;

public class FormLayoutSetting {
    /**
     * The params object that every setter writes into; it belongs to the caller, so changes show
     * up wherever those params are later applied.
     */
    YogaLayoutS.LayoutParams lp;

    Context context;

    public FormLayoutSetting(YogaLayoutS.LayoutParams lp, Context context) {
        this.lp = lp;
        this.context = context;
    }

    /**
     * Unknown, null or empty text falls back to STRETCH, so each call overwrites any earlier
     * alignItems.
     */
    public void setAlignItems(String val) {
        FormLayoutAlignItems alignItems = FormLayoutAlignItems.match(val);
        if (alignItems != null) {
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignItems, alignItems.getYogaValue().intValue());
        } else {
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignItems, YogaAlign.STRETCH.intValue());
        }

    }

    /**
     * Unrecognized text falls back to COLUMN, the same value the vertical keyword gives.
     */
    public void setFlexDirection(String val) {
        FormLayoutFlexDirection flexDirection = FormLayoutFlexDirection.match(val);
        if (flexDirection != null)
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexDirection, flexDirection.getYogaValue().intValue());
        else
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexDirection, YogaFlexDirection.COLUMN.intValue());
    }

    /**
     * Unrecognized text falls back to NO_WRAP.
     */
    public void setFlexWrap(String val) {
        FormLayoutFlexWrap flexWrap = FormLayoutFlexWrap.match(val);
        if (flexWrap != null)
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.wrap, flexWrap.getYogaValue().intValue());
        else
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.wrap, YogaWrap.NO_WRAP.intValue());
    }

    /**
     * Unrecognized text falls back to FLEX_START.
     */
    public void setJustifyContent(String val) {
        FormLayoutJustifyContent justifyContent = FormLayoutJustifyContent.match(val);
        if (justifyContent != null)
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.justifyContent, justifyContent.getYogaValue().intValue());
        else
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.justifyContent, YogaJustify.FLEX_START.intValue());
    }

    /**
     * Parsed as an int, so a fractional value such as "0.5" fails to parse and is stored as 0, not
     * rounded.
     */
    public void setFlex(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flex, intValue(val));
    }

    public void setFlexGrow(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexGrow, intValue(val));
    }

    public void setFlexShrink(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexShrink, intValue(val));
    }

    /**
     * flexBasis is stored as a plain int without dp2px, unlike width and height, so "10" is stored
     * as 10.
     */
    public void setFlexBasis(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.flexBasis, intValue(val));
    }

    /**
     * Null or empty text leaves width untouched, but non-numeric text becomes 0 before dp2px, so
     * "abc" writes a zero width instead of being skipped.
     */
    public void setWidth(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.width, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setHeight(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMinWidth(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minWidth, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMinHeight(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMaxWidth(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.maxWidth, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMaxHeight(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.maxHeight, DisplayUtil.dp2px(floatValue(val)));
    }

    /**
     * Writes the marginAll key; the side and axis setters below each write their own separate key.
     */
    public void setMargin(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginAll, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginLeft(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginRight(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginTop(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginBottom(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginVertical(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginVertical, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setMarginHorizontal(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginHorizontal, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPadding(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingAll, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingLeft(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingRight(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingTop(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingBottom(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingVertical(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingVertical, DisplayUtil.dp2px(floatValue(val)));
    }

    public void setPaddingHorizontal(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingHorizontal, DisplayUtil.dp2px(floatValue(val)));
    }

    /**
     * Unlike setAlignItems, empty text leaves alignSelf unset, while non-empty unknown text still
     * falls back to STRETCH.
     */
    public void setAlignself(String val){
        if (!TextUtils.isEmpty(val)) {
            FormLayoutAlignItems alignItems = FormLayoutAlignItems.match(val);
            if (alignItems != null) {
                lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf, alignItems.getYogaValue().intValue());
            } else {
                lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf, YogaAlign.STRETCH.intValue());
            }
        }
    }

    /**
     * Stored as the parsed float without dp2px, because a ratio has no unit; "1.5" stays 1.5 and
     * unparsable text becomes 0.
     */
    public void setAspectRatio(String val){
        if (!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.aspectRatio,floatValue(val));
    }

    /**
     * Parsed with SafeParser.safeToInt and stored without dp2px scaling, unlike the size setters.
     */
    public void setYogaPositionType(String val){
        if(!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.positionType,SafeParser.safeToInt(val));
    }

    public void setYogaPositionBottom(String val){
        if(!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.positionBottom,SafeParser.safeToInt(val));
    }

    public void setYogaPositionRight(String val){
        if(!TextUtils.isEmpty(val))
            lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.positionRight,SafeParser.safeToInt(val));
    }

    /**
     * Float.valueOf throws NumberFormatException on text like "12dp"; any exception is printed and
     * turned into 0, so bad input never aborts layout setup.
     */
    private Float floatValue(String val){
        try {
            return Float.valueOf(val);
        }catch (Exception e){
            e.printStackTrace();
            return 0.00f;
        }
    }

    /**
     * Integer.valueOf accepts only whole numbers, so "2" gives 2, while "2.0" or "2px" print a
     * stack trace and give 0.
     */
    private int intValue(String val){
        try {
            return Integer.valueOf(val);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }
}
