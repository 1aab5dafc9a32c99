/*
 * Holds the settings of a numeric range input: display style, sign flag, decimal digits, limits,
 * thousands separators and unit, all kept as strings. It reads the same keys as FormNumberBean
 * with the same default arguments for minus and thousandsseparators.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class NumberInputRangeBean extends ControlBean  {
    public String displayStyle;
    public String minus;
    public String upperLimit;
    public String lowerLimit;
    public String decimalDigits;
    public String thousandsSeparators;//是否使用千分位符
    public String unit;//单位

    public NumberInputRangeBean(JsonObject json) {
        super(json);
        displayStyle = getJsonStr(json,"displaystyle");
        minus = getJsonStr(json, "minus","1");
        decimalDigits = getJsonStr(json , "decimaldigits");//小数位
        upperLimit = getJsonStr(json, "upperlimit");//数值范围上限
        lowerLimit = getJsonStr(json, "lowerlimit");//数值范围下限
        thousandsSeparators = getJsonStr(json, "thousandsseparators", "1");//是否使用千分位符
        unit = getJsonStr(json, "unit");//单位
    }
}
