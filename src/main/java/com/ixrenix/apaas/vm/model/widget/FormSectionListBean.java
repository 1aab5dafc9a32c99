/*
 * Builds a section list from its control JSON: an optional header view plus a map of row views
 * keyed by each row's name. Before conversion, each row object has its type forced to "row". Any
 * header or row that has child view models and no mode is given mode "basic".
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;

import java.util.HashMap;
import java.util.Map;

public class FormSectionListBean extends ControlBean {

    public ViewBean headerBean;
    public Map<String, ViewBean> rowsBeanMap;
    public String pageable;
    public String refreshable;

    public FormSectionListBean(JsonObject object) {
        super(object);
        // Created before any parsing, so the map is never null, even when there are no rows or
        // parsing fails.
        rowsBeanMap = new HashMap<>();
        pageable = getJsonStr(object, "pageable");
        refreshable = getJsonStr(object, "refreshable");
        // Any exception stops parsing at that point. The header and rows built before it stay, and
        // the remaining rows are skipped.
        try {
            if (object.has("headerview")) {
                JsonObject headerview = object.get("headerview").getAsJsonObject();
                headerBean = createViewBean(headerview, this);
                resetCtrlMode(headerBean);
            }
            if (object.has("rows")) {
                JsonArray rows = object.get("rows").getAsJsonArray();
                for (int i = 0; i < rows.size(); i++) {
                    // The cast expects each row to be an object. The addProperty below writes into
                    // the caller's JSON tree and replaces any existing type.
                    JsonObject child = (JsonObject) rows.get(i);
                    child.addProperty("type", "row");
                    ViewBean viewBean = createViewBean(child, this);
                    resetCtrlMode(viewBean);
                    // Rows with the same name overwrite each other, so the last one in the array
                    // wins.
                    rowsBeanMap.put(viewBean.getName(), viewBean);
                }
            }
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Sets mode "basic" only on a bean that has child view models and no mode. Leaf beans, and
     * beans that already have a mode, keep what they have.
     */
    private void resetCtrlMode(ViewBean bean) {
        if (bean != null && bean.subViewModels.size() != 0) {
            if (TextUtils.isEmpty(bean.getMode())) {
                bean.setMode("basic");
            }
        }
    }
}
