/*
 * Builds a button's model from JSON and then derives its render colors and border flag. Colors
 * come first from "color", with ThemeColor.xpeBlue() as the fallback, and from the actual
 * background color; the border comes from "bordervisible" when present. A recognized displaytype
 * then overrides all three with a fixed preset, while an empty or unknown displaytype keeps the
 * parsed values. fontsize defaults to "14" and debounceinterval to "1000".
 */
package com.ixrenix.apaas.vm.model.widget;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;

public class FormButtonBean extends ControlBean {

    public String functionCode; //编码
    public String icon;
    public String text;
    public String displayType;
    public String borderVisible;
    public String fontSize;
    public String fontWeight;
    public String disabled;
    public String color;
    public String bgStyle;
    public String cornerRadius;
    public int tintColor;// 字体颜色
    public int bgColor;// 背景色颜色
    /**
     * Starts true, so the border shows unless "bordervisible" or a display type turns it off.
     */
    public boolean canVisibleBorder = true;
    public String debounceInterval = "1000"; /* 事件防抖时间 */

    public FormButtonBean(JsonObject json) {
        super(json);
        this.functionCode = getJsonStr(json, "functioncode");
        this.icon = getJsonStr(json, "icon", "");
        this.text = getJsonStr(json, "text", "");
        this.displayType = getJsonStr(json, "displaytype", "");
        this.borderVisible = getJsonStr(json, "bordervisible");
        this.color = getJsonStr(json, "color");
        this.disabled = getJsonStr(json, "disabled");
        this.cornerRadius = getJsonStr(json, "cornerradius");
        this.fontSize = getJsonStr(json, "fontsize", "14");
        this.fontWeight = getJsonStr(json, "fontweight");
        // bgstyle is read only when the key exists, otherwise it is "".
        this.bgStyle = json.has("bgstyle") ? getJsonStr(json, "bgstyle") : "";
        this.debounceInterval = getJsonStr(json, "debounceinterval", "1000");

        // ThemeColor.xpeBlue() is passed as the fallback color for the text tint.
        this.tintColor = ColorUtil.parseColor(color, ThemeColor.xpeBlue());
        // The background comes from the inherited getActualBackGroundColor, not from bgstyle
        // directly.
        this.bgColor = ColorUtil.parseColor(this.getActualBackGroundColor());

        // A missing value keeps the default true, while any value other than "1", such as "0",
        // hides the border.
        if (borderVisible != null) {
            this.canVisibleBorder = ("1".equals(borderVisible));
        }

        // With the "" default, a missing displaytype matches no case. For example, "danger" gives
        // white text on flatRed with no border, whatever "color" and "bordervisible" said.
        switch (this.displayType) {
            case "primary": {
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatBlue();
                this.canVisibleBorder = false;
                break;
            }
            case "defaultType": {
                tintColor = ThemeColor.flatBlue();
                bgColor = Color.TRANSPARENT;
                this.canVisibleBorder = true;
                break;
            }
            case "info": {
                tintColor = ThemeColor.flatDarkGray();
                bgColor = Color.TRANSPARENT;
                this.canVisibleBorder = true;
                break;
            }
            case "text": {
                tintColor = ThemeColor.flatBlue();
                bgColor = Color.TRANSPARENT;
                this.canVisibleBorder = false;
                break;
            }
            case "danger": {
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatRed();
                this.canVisibleBorder = false;
                break;
            }
            case "success": {
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatGreen();
                this.canVisibleBorder = false;
                break;
            }
            case "warning": {
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatOrange();
                this.canVisibleBorder = false;
                break;
            }
        }
    }
}
