/*
 * Reads a search bar's history setting from the historyenable key as a raw string with no default.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormSearchBarBean extends ControlBean {

    public String historyEnable;

    public FormSearchBarBean(JsonObject jsonObject) {
        super(jsonObject);
        historyEnable = getJsonStr(jsonObject, "historyenable");
    }
}
