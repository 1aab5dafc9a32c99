package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * 图标: the icon's colour, background style and font size; its name is the control's value.
 */
public class FormIconBean extends ControlBean {
    private final String color;
    private final String bgstyle;
    private final String fontsize;

    public FormIconBean(JsonObject json) {
        super(json);
        color = getJsonStr(json, "color");
        bgstyle = getJsonStr(json, "bgstyle");
        fontsize = getJsonStr(json, "fontsize");
    }

    public String getColor() {
        return color;
    }

    public String getBgstyle() {
        return bgstyle;
    }

    public String getFontsize() {
        return fontsize;
    }
}
