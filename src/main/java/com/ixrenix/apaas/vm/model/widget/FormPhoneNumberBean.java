/*
 * Reads a phone-number field's settings and supplies defaults for the flags and type.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormPhoneNumberBean extends ControlBean {
    public String maxLength;
    public String legalType;
    public String countryCode;
    public String enableCall;
    public String enableSendMessage;

    public FormPhoneNumberBean(JsonObject object) {
        super(object);
        // When a key is absent, country code reads "none", both actions read "0" and legal type
        // reads "mobile"; max length has no default.
        countryCode = getJsonStr(object, "countrycode", "none");
        enableCall = getJsonStr(object, "enablecall", "0");
        enableSendMessage = getJsonStr(object, "enablesendmessage", "0");
        legalType = getJsonStr(object, "legaltype", "mobile");
        maxLength = getJsonStr(object, "maxlength");
    }
}
