/*
 * Reads a switch's display style from the displaystyle key as a raw string with no default.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormSwitchBean extends ControlBean {

    public String displayStyle;

    public FormSwitchBean(JsonObject object) {
        super(object);
        displayStyle = getJsonStr(object, "displaystyle");
    }
}
