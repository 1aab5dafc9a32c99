/*
 * Reads a data-tree control's text style and six other settings as raw strings from JSON.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class DataTreeBean extends ControlBean {
    /**
     * @属性注释：文字样式
     * @属性：textstyle
     */
    public String textstyle;


    public String searchable;
    public String scene;
    public String intermediateselectmode;
    public String datasource;
    public String autofillvalue;
    public String bgcolor;

    public DataTreeBean(JsonObject json) {
        super(json);
        // Only textstyle is checked with has() and falls back to "" when absent; the other keys go
        // straight to getJsonStr.
        textstyle=json.has("textstyle") ? getJsonStr(json, "textstyle") : "";
        searchable = getJsonStr(json,"searchable");
        scene = getJsonStr(json,"scene");
        intermediateselectmode = getJsonStr(json,"intermediateselectmode");
        datasource = getJsonStr(json,"datasource");
        autofillvalue = getJsonStr(json,"autofillvalue");
        bgcolor = getJsonStr(json,"bgcolor");
    }
}
