/*
 * Holds a tag selector's two settings, read as strings from the showpopup and fold keys with no
 * default argument.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormTagSelectorBean extends ControlBean {
    public String showPopup; // 是否显示弹窗tag
    public String fold; // 是否折叠显示

    public FormTagSelectorBean(JsonObject json) {
        super(json);

        showPopup = getJsonStr(json, "showpopup");
        fold = getJsonStr(json, "fold");
    }
}
