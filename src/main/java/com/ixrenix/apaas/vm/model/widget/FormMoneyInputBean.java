/*
 * Copies a money input's formatting and range settings from the control JSON as raw strings, with
 * no defaults, parsing or validation. Consumers must convert min, max and decimal digits
 * themselves.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormMoneyInputBean extends ControlBean {

    public String decimalDigits;
    public String minusStyle;
    public String kind;
    public String thousandsSeparators;
    public String unit;
    public String min;
    public String max;

    public FormMoneyInputBean(JsonObject object) {
        super(object);
        decimalDigits = getJsonStr(object, "decimaldigits");
        minusStyle = getJsonStr(object, "minusstyle");
        kind = getJsonStr(object, "kind");
        thousandsSeparators = getJsonStr(object, "thousandsseparators");
        unit = getJsonStr(object, "unit");
        min = getJsonStr(object, "min");
        max = getJsonStr(object, "max");
    }
}
