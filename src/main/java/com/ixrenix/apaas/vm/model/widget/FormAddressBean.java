/*
 * Holds an address control's display settings read from JSON. The display mode defaults to
 * "default", region marking to "0" and auto locate to "1", while text color and font size are
 * given no explicit default.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormAddressBean extends ControlBean {
    public String textColor; // 文本颜色
    public String fontSize;  // 字体大小
    public String displayMode; // 显示模式
    public String markRegion;   // 是否圈画区域
    public String autoLocate; // 是否启用自动定位

    public FormAddressBean(JsonObject json) {
        super(json);
        this.textColor = getJsonStr(json, "textcolor");
        this.fontSize = getJsonStr(json, "fontsize");
        this.displayMode = getJsonStr(json, "displaymode", "default");
        this.markRegion = getJsonStr(json, "markregion", "0");
        this.autoLocate = getJsonStr(json, "autolocate", "1");
    }
}
