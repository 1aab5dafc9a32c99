/*
 * Holds one option of a select box: key, display text and a selected flag. It is built either from
 * a JsonObject, where "isselected" equal to "1" marks it selected, or from text and key. Only key
 * and text carry @Expose, so Gson leaves isSelected out when it serialises exposed fields only.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.util.JsonUtil;

public class SelectItemValue {
    @Expose
    private String key;
    @Expose
    private String text;
    private boolean isSelected = false;

    public SelectItemValue(JsonObject json) {
        key = JsonUtil.getJsonStr(json, "key");
        text = JsonUtil.getJsonStr(json, "text");
        isSelected = "1".equals(JsonUtil.getJsonStr(json, "isselected"));
    }

    /**
     * Text comes first, then key; the XML option parsing passes the same string for both.
     */
    public SelectItemValue(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * Returns this so the flag can be set inline while a list of options is being built.
     */
    public SelectItemValue setDefaultSelected(boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


}
