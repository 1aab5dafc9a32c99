/*
 * Holds a report control's description code and style, copied from the control JSON as raw strings
 * with no defaults.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormReportBean extends ControlBean {

    public String reportDescCode;
    public String style;

    public FormReportBean(JsonObject object) {
        super(object);
        reportDescCode = getJsonStr(object, "reportdesccode");
        style = getJsonStr(object,"style");
    }
}
