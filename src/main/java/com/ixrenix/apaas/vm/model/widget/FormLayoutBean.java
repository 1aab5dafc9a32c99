/*
 * Turns a layout control's JSON into flexbox settings (direction, justification, alignment,
 * wrapping, overflow) and border and shadow styling. Everything is read once in the constructor
 * and then exposed through public fields or getters. The tab-board bean uses it as is for its
 * cards, and the row bean extends it.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.SafeParser;

public class FormLayoutBean extends ControlBean {
    private String shape;
    private float borderWidth;
    private int borderColor;
    private String borderSides;
    private boolean displayShadow;
    public String flexDirection;
    public String justifyContent;
    public String alignItems;
    public String flexWrap;
    public String overFlow;

    public FormLayoutBean(JsonObject data) {
        super(data);
        flexDirection = getJsonStr(data, "flexdirection");
        justifyContent = getJsonStr(data, "justifycontent");
        alignItems = getJsonStr(data, "alignitems");
        flexWrap = getJsonStr(data, "flexwrap");
        overFlow = getJsonStr(data, "overflow");
        // A missing or empty overflow becomes "", so readers can compare the string without a null
        // check.
        overFlow = TextUtils.isEmpty(overFlow) ? "" : overFlow;
        shape = getJsonStr(data, "shape", "rect");
        borderWidth = SafeParser.safeToFloat(getJsonStr(data, "borderwidth"));
        // "lightgray" is parsed and passed as the second argument, the fallback colour when the
        // border colour value cannot be used.
        borderColor = ColorUtil.parseColor(getJsonStr(data, "bordercolor"),
                ColorUtil.parseColor("lightgray"));
        borderSides = getJsonStr(data, "bordersides", "");
        // Shadow is on only for the exact string "1". A missing key reads as "0", and values such
        // as "true" leave it off.
        displayShadow = getJsonStr(data, "shadow","0").equals("1");
    }

    public String getShape() {
        return shape;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public String getBorderSides() {
        return borderSides;
    }

    public boolean isDisplayShadow() {
        return displayShadow;
    }
}
