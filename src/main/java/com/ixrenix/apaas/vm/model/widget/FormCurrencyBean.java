/*
 * Holds a currency input's settings parsed from JSON as strings: limits, currency code, unit,
 * thousands separator (default "1"), decimal digits (default "2"), negative-value options and
 * debounce interval (default "500"). getCurrencySymbol maps the currency code to a display symbol
 * by comparing it case-insensitively against the three code constants.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormCurrencyBean extends ControlBean {

    public String upperLimit;   // 最大值
    public String lowerLimit;   // 最小值
    public String kind;   // 字体样式
    public String currencyCode;   // 币种
    public String unit;   // 单位
    public String thousandsSeparators;   // 是否启用千分符
    public String decimalDigits;   // 小数保留位数
    public String minus;   // 禁用状态
    public String minusStyle;   // 负值显示样式
    /**
     * The field default matches the constructor's fallback, so the interval is "500" whether or
     * not the key is present.
     */
    public String debounceInterval = "500"; /* 事件防抖时间 */

    /**
     * 英文币种标识
     */
    static public final String CURRENCY_RMB = "CNY";    // 人民币
    static public final String CURRENCY_DOLLAR = "USD"; // 美元
    static public final String CURRENCY_EURO = "EUR"; // 欧元


    public FormCurrencyBean(JsonObject json) {
        super(json);
        this.upperLimit = getJsonStr(json, "upperlimit");
        this.lowerLimit = getJsonStr(json, "lowerlimit");
        this.kind = getJsonStr(json, "kind");
        this.currencyCode = getJsonStr(json, "currencycode");
        this.unit = getJsonStr(json, "unit");
        this.thousandsSeparators = getJsonStr(json, "thousandsseparators", "1");
        this.decimalDigits = getJsonStr(json, "decimaldigits", "2");
        this.minus = getJsonStr(json, "minus");
        this.minusStyle = getJsonStr(json, "minusstyle");
        this.debounceInterval = getJsonStr(json, "debounceinterval", "500");
    }

    /**
     * 获取货币符号名称，目前只支持 RMB、USD、EUR
     */
    public String getCurrencySymbol() {
        // A null or empty code, or any code other than the three, yields "". For example, "usd"
        // gives "$" and "JPY" gives "".
        if (!TextUtils.isEmpty(this.currencyCode)) {
            if (this.currencyCode.equalsIgnoreCase(CURRENCY_RMB)) {
                return "¥";
            } else if (this.currencyCode.equalsIgnoreCase(CURRENCY_DOLLAR)) {
                return "$";
            } else if (this.currencyCode.equalsIgnoreCase(CURRENCY_EURO)) {
                return "€";
            }
        }
        return "";
    }
}
