/*
 * Holds a work report control's report type as an int read from the workreporttype key.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WriteWorkReportBean extends ControlBean  {
    private int workReportType; //工作汇报类型，默认为1

    public WriteWorkReportBean(JsonObject json) {
        super(json);
        try {
            // Uses 1 both when the key is absent and when the value cannot be read as an int, for
            // example "abc".
            workReportType = json.has("workreporttype") ? json.get("workreporttype").getAsInt() : 1;
        } catch (Exception e) {
            workReportType = 1;
        }
    }

    public int getWorkReportType() {
        return workReportType;
    }
}
