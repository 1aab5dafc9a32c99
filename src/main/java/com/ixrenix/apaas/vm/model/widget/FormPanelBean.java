/*
 * Reads a panel's flex direction, justification, alignment and fold status as raw strings with no
 * defaults. Unlike the layout bean, it has no border, wrap or overflow settings.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormPanelBean extends ControlBean {

    public String flexDirection;
    public String justifyContent;
    public String alignItems;
    public String foldStatus;

    public FormPanelBean(JsonObject object) {
        super(object);
        flexDirection = getJsonStr(object, "flexdirection");
        justifyContent = getJsonStr(object, "justifycontent");
        alignItems = getJsonStr(object, "alignitems");
        foldStatus = getJsonStr(object, "foldstatus");
    }
}
