/*
 * Adds a deletable flag to the layout bean, kept as the raw string from the JSON.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;

public class FormRowBean extends FormLayoutBean {
    //基本信息：layout
    public String deletable;

    public FormRowBean(JsonObject object) {
        super(object);
        deletable = getJsonStr(object, "deletable");
    }
}
