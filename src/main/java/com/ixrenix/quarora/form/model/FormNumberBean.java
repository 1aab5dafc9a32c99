/*
 * Holds the settings of a numeric input control, each copied from the control's JSON into a public
 * string field after the ControlBean constructor has handled the shared part. Values stay strings
 * and nothing here parses or checks them, so a limit such as upperlimit is kept exactly as the
 * JSON spells it.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormNumberBean extends ControlBean {

    public String minus;
    public String decimalDigits;//小数位
    public String lowerLimit;//下限
    public String maxLength;//长度最大值
    public String upperLimit;//上限
    public String max;
    public String min;
    public String thousandsSeparators;
    public String unit;//单位
    public String addable;
    public String addCount;
    public String debounceInterval;
    public String textAlign;

    public FormNumberBean(JsonObject json) {
        super(json);
        // JSON keys are all lower case, unlike the field names. Only minus, thousandsseparators,
        // addcount and debounceinterval pass a default argument to getJsonStr.
        minus = getJsonStr(json, "minus", "1");//是否可为负
        decimalDigits = getJsonStr(json, "decimaldigits");//小数位
        lowerLimit = getJsonStr(json, "lowerlimit");//数值范围下限
        maxLength = getJsonStr(json, "maxlength");//长度最大值
        upperLimit = getJsonStr(json, "upperlimit");//数值范围上限
        max = getJsonStr(json, "max");
        min = getJsonStr(json, "min");
        thousandsSeparators = getJsonStr(json, "thousandsseparators", "1");//是否使用千分位符
        unit = getJsonStr(json, "unit");//单位
        addable =  getJsonStr(json, "addable");
        addCount = getJsonStr(json, "addcount", "1");
        debounceInterval = getJsonStr(json, "debounceinterval", "500");//数字输入框去抖间隔
        textAlign = getJsonStr(json, "textalign");//文本对齐方式
    }
}
