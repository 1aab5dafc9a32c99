/*
 * Reads a text control's colour, alignment, font, line count, border visibility and max length as
 * raw strings. Font size gets the fallback "14".
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormTextBean extends ControlBean {

    public String color;
    public String textAlign;
    public String fontSize;
    public String lineNumber;
    public String fontWeight;
    public String borderVisible;
    public String maxLength;

    public FormTextBean(JsonObject object) {
        super(object);
        color = getJsonStr(object, "color");
        textAlign = getJsonStr(object, "textalign");
        fontSize = getJsonStr(object, "fontsize","14");
        lineNumber = getJsonStr(object, "linenumber");
        fontWeight = getJsonStr(object, "fontweight");
        borderVisible = getJsonStr(object, "bordervisible");
        maxLength = getJsonStr(object, "maxlength");
        // When color is empty or missing, the textcolor key is read instead. If both keys are
        // present, color wins.
        if (TextUtils.isEmpty(color)){
            color = getJsonStr(object, "textcolor");
        }
    }
}
