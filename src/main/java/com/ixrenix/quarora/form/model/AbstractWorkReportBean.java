/*
 * Reads the page size and new-report settings of a control from JSON.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AbstractWorkReportBean  extends ControlBean {

    /**
     * 翻页条数
     */
    public String pageSize;
    public String newReport;

    public AbstractWorkReportBean(JsonObject params) {
        super(params);

        pageSize = getJsonStr(params, "pagesize");
        // A missing or empty pagesize becomes "20", while a value such as "50" is kept as is.
        pageSize = TextUtils.isEmpty(pageSize) ? "20" : pageSize;
        newReport = getJsonStr(params, "newreport");
    }

}
