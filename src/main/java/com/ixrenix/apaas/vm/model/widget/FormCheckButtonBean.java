/*
 * Reads a check button's label and the two strings it stores for the checked and unchecked states
 * from JSON, with no explicit defaults.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormCheckButtonBean extends ControlBean {

    public String text;
    public String checkValue;
    public String uncheckValue;

    public FormCheckButtonBean(JsonObject json) {
        super(json);
        this.text = getJsonStr(json, "text");
        this.checkValue = getJsonStr(json, "checkvalue");
        this.uncheckValue = getJsonStr(json, "uncheckvalue");
    }
}
