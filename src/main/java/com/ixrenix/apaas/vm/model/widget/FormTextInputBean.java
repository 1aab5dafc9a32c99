/*
 * Reads a text input's display, validation and font settings. Two values are worked out lazily on
 * first request: the translated message for a failed verification rule, and the numeric max
 * length. Both are cached in private fields, so later changes to verificationRule or maxLength
 * have no effect once the matching getter has run.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;

public class FormTextInputBean extends ControlBean {
    public String titleRatio;
    public String maxLength;
    public String displayType;
    public String constraint;
    public String onValueChanged;
    public String verificationRule;
    public String securetExtentry;
    public String color;
    public String fontSize;
    public String fontWeight;
    public String debounceInterval;

    private String regexNotice;
    /**
     * -1 means "not yet computed". getMaxLengthNumber never stores -1, so the value is parsed at
     * most once.
     */
    private int maxLengthNumber = -1;

    public FormTextInputBean(JsonObject object) {
        super(object);
        titleRatio = getJsonStr(object, "titleratio");
        maxLength = getJsonStr(object, "maxlength");
        displayType = getJsonStr(object, "displaytype");
        constraint = getJsonStr(object, "constraint");
        onValueChanged = getJsonStr(object, "onvaluechanged");
        // Uses "" as the fallback. The getRegexNotice switch sends any unknown value, including
        // "", to the generic message.
        verificationRule = getJsonStr(object, "verificationrule", "");
        securetExtentry = getJsonStr(object, "securetextentry");
        color = getJsonStr(object, "color");
        // Font size defaults to "14", font weight to "normal" and debounce interval to "500".
        fontSize = getJsonStr(object, "fontsize", "14");
        fontWeight = getJsonStr(object, "fontweight", "normal");
        debounceInterval = getJsonStr(object, "debounceinterval", "500");
    }

    /**
     * Computed once and then cached. Each known rule name (mail, id, fax, weixin, tels, qq,
     * zipcode) selects its own message passed through translate. Any other rule selects the
     * generic format message.
     */
    public String getRegexNotice() {
        if (regexNotice == null) {
            switch (verificationRule) {
                case "mail":
                    regexNotice = MultiLanguageKt.translate("邮箱不符合规范");
                    break;
                case "id":
                    regexNotice = MultiLanguageKt.translate("身份证号不符合规范");
                    break;
                case "fax":
                    regexNotice = MultiLanguageKt.translate("传真格式不正确");
                    break;
                case "weixin":
                    regexNotice = MultiLanguageKt.translate("微信号格式不正确");
                    break;
                case "tels":
                    regexNotice = MultiLanguageKt.translate("短号格式不正确");
                    break;
                case "qq":
                    regexNotice = MultiLanguageKt.translate("QQ号码不符合规范");
                    break;
                case "zipcode":
                    regexNotice = MultiLanguageKt.translate("邮编格式不正确");
                    break;
                default:
                    regexNotice = MultiLanguageKt.translate("格式不正确");
            }
        }
        return regexNotice;
    }

    /**
     * A non-positive value becomes Integer.MAX_VALUE, meaning no limit. "20" gives 20; "0" or "-5"
     * gives Integer.MAX_VALUE.
     */
    public int getMaxLengthNumber() {
        if (maxLengthNumber == -1) {
            maxLengthNumber = SafeParser.safeToInt(maxLength, Integer.MAX_VALUE);
            if (maxLengthNumber <= 0)
                maxLengthNumber = Integer.MAX_VALUE;
        }
        return maxLengthNumber;
    }
}
