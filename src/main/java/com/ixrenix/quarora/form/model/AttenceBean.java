/*
 * Reads a control's sign-in and sign-off titles and its display flags from JSON. It also exposes
 * three event triggers, each looked up in ControlBean by a fixed trigger name.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class AttenceBean extends ControlBean {
    public String signInTitle;
    public String signOffTitle;

    public String getDefaultPageShown() {
        return defaultPageShown;
    }
    public String onePeriodShown;
    public String defaultPageShown;

    public String getRecordHidden() {
        return recordHidden;
    }
    public String recordHidden;

    public String checkWaterMark;



    public AttenceBean(JsonObject json) {
        super(json);
        signInTitle = getJsonStr(json, "signintitle");
        signOffTitle = getJsonStr(json, "signofftitle");
        // Optional keys are checked with has() first. An absent key gives "" for the three display
        // flags and "0" for checkwatermark, while a present key goes through getJsonStr.
        onePeriodShown = json.has("oneperiodshown") ? getJsonStr(json, "oneperiodshown") : "";
        defaultPageShown = json.has("defaultpageshown") ? getJsonStr(json, "defaultpageshown") : "";
        recordHidden = json.has("recordhidden") ? getJsonStr(json, "recordhidden") : "";
        checkWaterMark=json.has("checkwatermark") ? getJsonStr(json, "checkwatermark") : "0";
    }

    public EventTriggerBean getRecordsEvent() {
        return getEventWithTrigger("on_load_period_records");
    }

    public EventTriggerBean getBasicInfoEvent() {
        return getEventWithTrigger("on_load_attence_base_info");
    }

    public EventTriggerBean getAttendanceEvent() {
        return getEventWithTrigger("on_upload_attence");
    }
}
