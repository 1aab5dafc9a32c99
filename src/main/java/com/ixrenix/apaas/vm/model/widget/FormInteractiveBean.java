/*
 * Reads an interactive control's refreshable flag, key and topic from JSON as raw strings, with no
 * explicit defaults and no further logic.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormInteractiveBean extends ControlBean {

    public String refreshable;
    public String key;
    public String topic;

    public FormInteractiveBean(JsonObject json){
        super(json);
        this.refreshable = getJsonStr(json,"refreshable");
        this.key = getJsonStr(json,"key");
        this.topic = getJsonStr(json,"topic");
    }
}
