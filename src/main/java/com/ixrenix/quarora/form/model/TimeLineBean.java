/*
 * Holds a timeline control's pageable and refreshable flags. For each entry of its rows array it
 * builds a child view bean, keyed by that child's name.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;

import java.util.HashMap;
import java.util.Map;

public class TimeLineBean extends ControlBean {
    //是否可分页
    public String pageable;
    //是否可下拉刷新
    public String refreshable;
    /**
     * Keyed by name, so when two rows share a name only the later one is kept; rows for which
     * createViewBean returns null are left out.
     */
    public Map<String, ViewBean> rowsBeanMap = new HashMap<>();
    public TimeLineBean(JsonObject json) {
        super(json);
        pageable = getJsonStr(json, "pageable");
        refreshable = getJsonStr(json, "refreshable");
        try {
            if (json.has("rows")) {
                JsonArray arrTabpanels = json.get("rows").getAsJsonArray();
                for (int i = 0; i < arrTabpanels.size(); i ++) {
                    JsonObject tabchildJson = (JsonObject) arrTabpanels.get(i);
                    // Each row object is tagged with type "row" before it is handed to
                    // createViewBean, which also changes the caller's JSON in place.
                    tabchildJson.addProperty("type", "row");
                    ViewBean viewBean = createViewBean(tabchildJson, this);
                    if (viewBean != null) {
                        rowsBeanMap.put(viewBean.getName(), viewBean);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a row that is not a JSON object, ends the loop at that row;
            // rows already added stay in the map.
            e.getStackTrace();
        }
    }
}
