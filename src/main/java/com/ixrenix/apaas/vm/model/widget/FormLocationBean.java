/*
 * Reads a location control's display options and maps a named refresh rate to a numeric string. It
 * can also build a base location, which is kept only if both of its coordinates are present.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.utils.StringUtil;

public class FormLocationBean extends ControlBean {
    public BaseLoc baseloc;
    public String displayType;
    public String adjustRadius;
    public String offlineLocatable;
    public String refreshrate;

    public FormLocationBean(JsonObject object) {
        super(object);
        displayType = getJsonStr(object, "displaytype");
        adjustRadius = getJsonStr(object, "adjustradius");
        offlineLocatable = getJsonStr(object, "offlinelocatable");
        // A blank or missing rate counts as "normal". Names match case-sensitively, so "High"
        // falls through to the default.
        String rate = StringUtil.isNotBlank(getJsonStr(object, "refreshrate")) ?
                getJsonStr(object, "refreshrate") : "normal";
        // ultralow gives 600, low 180, normal 60, high 10 and ultrahigh 2. Any other name also
        // gives 60.
        switch (rate) {
            case "ultralow":
                refreshrate = "600";
                break;
            case "low":
                refreshrate = "180";
                break;
            case "high":
                refreshrate = "10";
                break;
            case "ultrahigh":
                refreshrate = "2";
                break;
            case "normal":
            default:
                refreshrate = "60";
        }
        if (object.get("baseloc") != null) {
            JsonObject baselocObject = object.get("baseloc").getAsJsonObject();
            baseloc = new BaseLoc();
            baseloc.latitude = getJsonStr(baselocObject, "latitude");
            baseloc.longitude = getJsonStr(baselocObject, "longitude");
            baseloc.range = getJsonStr(baselocObject, "range");
            baseloc.strict = getJsonStr(baselocObject, "strict");
            // A base location without a range gets "500".
            if (StringUtil.isBlank(baseloc.range))
                baseloc.range = "500";
            // If either coordinate is blank, the base location is dropped and baseloc stays null.
            // Callers must null-check it even when the JSON had a baseloc object.
            if (StringUtil.isBlank(baseloc.latitude) || StringUtil.isBlank(baseloc.longitude))
                baseloc = null;
        }
    }

    /**
     * Holds the base location values as the raw strings read; no numeric parsing happens here.
     */
    public static class BaseLoc {
        public String latitude;
        public String longitude;
        public String range;
        public String strict;
    }
}
