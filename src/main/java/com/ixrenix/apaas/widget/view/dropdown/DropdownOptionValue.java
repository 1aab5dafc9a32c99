/*
 * Holds one dropdown option: a value, its display text, a selected flag and a default-option flag.
 * An option can be built empty, from one string used as both value and text, from a text/value
 * pair, or from a JSON object.
 */
package com.ixrenix.apaas.widget.view.dropdown;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.util.JsonUtil;

public class DropdownOptionValue {
    private String value;   //选项值
    private String text;    //选项文本
    private boolean isSelected; //是否被选中
    private boolean isDefaultOption;

    public DropdownOptionValue() {
    }

    public DropdownOptionValue(String s) {
        this.value = s;
        this.text = s;
    }

    /**
     * Reads the value from "key" and the text from "text". The option counts as selected only when
     * "isselected" is exactly the string "1". The default-option flag stays false.
     */
    public DropdownOptionValue(JsonObject jsonObject) {
        this.value = JsonUtil.getJsonStr(jsonObject, "key");
        this.text = JsonUtil.getJsonStr(jsonObject, "text");
        this.isSelected = "1".equals(JsonUtil.getJsonStr(jsonObject, "isselected"));
    }

    /**
     * The arguments come in the order text, then value, which is the reverse of the field order.
     */
    public DropdownOptionValue(String text, String value) {
        this.text = text;
        this.value = value;
    }

    /**
     * Returns this so the call can be chained onto a constructor, e.g. new
     * DropdownOptionValue("a").setDefaultSelected(true).
     */
    public DropdownOptionValue setDefaultSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDefaultOption(boolean defaultOption) {
        isDefaultOption = defaultOption;
    }

    public boolean isDefaultOption() {
        return isDefaultOption;
    }
}
