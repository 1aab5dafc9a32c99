/*
 * Holds a pop-up view's confirmation and reset-on-open settings, read as raw strings from its JSON
 * definition.
 */
package com.ixrenix.apaas.vm.scene.popview.bean;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormPopViewBean extends ControlBean {
    public String needConfirm;
    public String confirmTitle;
    public String resetWhenOpen;

    public FormPopViewBean(JsonObject data) {
        super(data);

        needConfirm = getJsonStr(data, "needconfirm");
        confirmTitle = getJsonStr(data, "confirmtitle");
        resetWhenOpen = getJsonStr(data, "resetwhenopen");
    }
}
