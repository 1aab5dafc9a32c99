/*
 * Parses a dropdown's clear-button flag (default "0") and its options. Each entry of "options"
 * becomes a DropdownOptionValue built from text and key. It is marked default-selected only when
 * "isselected" is exactly "1", so "true" or "0" both leave it unselected. Options keep JSON order,
 * and the list stays empty when the key is absent.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue;

import java.util.ArrayList;
import java.util.List;

public class FormDropdownListBean extends ControlBean {
    public String hiddenClearBtn;   // 是否隐藏清空按钮
    /**
     * Initialized here, so it is never null.
     */
    public List<DropdownOptionValue> options = new ArrayList<>();    // 扩展选项


    public FormDropdownListBean(JsonObject json) {
        super(json);
        this.hiddenClearBtn = getJsonStr(json, "hiddenclearbtn", "0");
        if (json.has("options")) {
            JsonArray optionsArr = json.get("options").getAsJsonArray();
            for (int i = 0; i < optionsArr.size(); i++) {
                JsonObject object = optionsArr.get(i).getAsJsonObject();
                String isSelected = getJsonStr(object, "isselected");
                String key = getJsonStr(object, "key");
                String text = getJsonStr(object, "text");
                DropdownOptionValue option = new DropdownOptionValue(text, key)
                        .setDefaultSelected("1".equals(isSelected));
                this.options.add(option);
            }
        }
    }

    public class FormDropdownOption {
        public String key;
        public String isSelected;
        public String text;
    }
}
