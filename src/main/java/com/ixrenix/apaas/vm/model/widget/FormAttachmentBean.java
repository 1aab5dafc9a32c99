/*
 * Reads an attachment control's upload settings (max file count, accept and max size) from JSON as
 * raw strings with no explicit defaults, so callers must parse them.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormAttachmentBean extends ControlBean {

    public String maxNumber;  // 最多上传文件的数量
    public String accept;
    public String maxSize; // 上传文件限制大小

    public FormAttachmentBean(JsonObject json) {
        super(json);
        this.maxNumber = getJsonStr(json, "maxnumber");
        this.accept = getJsonStr(json, "accept");
        this.maxSize = getJsonStr(json, "maxsize");
    }
}
