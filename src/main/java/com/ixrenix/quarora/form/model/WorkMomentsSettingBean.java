/*
 * Wraps a work-moments settings control and adds nothing to what ControlBean reads from the JSON.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WorkMomentsSettingBean extends ControlBean {
    public WorkMomentsSettingBean(JsonObject json) {
        super(json);
    }
}
