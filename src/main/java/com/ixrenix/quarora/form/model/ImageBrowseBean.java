/*
 * Holds an image browsing control's one extra setting, the string read from the linktitle key.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class ImageBrowseBean extends ControlBean  {
    public String linkTitle;


    public ImageBrowseBean(JsonObject json) {
        super(json);

        linkTitle = getJsonStr(json, "linktitle");
    }
}
