/*
 * Holds a sort button's text, value sets and colour, copied from the control JSON as raw strings
 * with no defaults or parsing.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormSortButtonBean extends ControlBean {

    public String text;
    public String valueSets;
    public String color;

    public FormSortButtonBean(JsonObject data) {
        super(data);
        text = getJsonStr(data, "text");
        valueSets = getJsonStr(data, "valuesets");
        color = getJsonStr(data, "color");
    }
}
