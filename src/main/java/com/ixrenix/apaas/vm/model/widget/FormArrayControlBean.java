package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * Base of the controls that repeat a row template (list, table, accordion, fragment editor,
 * reorder list): a minimum height applies unless the page gives its own.
 */
public class FormArrayControlBean extends ControlBean {
    private String defaultMinHeight;

    public FormArrayControlBean(JsonObject params) {
        super(params);
    }

    public void setDefaultMinHeight(String minHeight) {
        defaultMinHeight = minHeight;
    }

    @Override
    public String getMinHeight() {
        String minHeight = super.getMinHeight();
        return TextUtils.isEmpty(minHeight) ? defaultMinHeight : minHeight;
    }
}
