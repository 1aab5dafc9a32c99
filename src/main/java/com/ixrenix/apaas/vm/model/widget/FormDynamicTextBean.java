/*
 * Extends the text control model with a list of display options, each carrying color, icon, key,
 * text and background color read as strings from "options". The FormTextBean constructor runs
 * first. Options keep JSON order and remain an empty list when "options" is missing.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FormDynamicTextBean extends  FormTextBean {
    public List<DynamicTextValue> options = new ArrayList<>();
    public FormDynamicTextBean(JsonObject json) {
        super(json);
        if (json.has("options")) {
            JsonArray optionsArr = json.get("options").getAsJsonArray();
            for (int i = 0; i < optionsArr.size(); i++) {
                JsonObject object = optionsArr.get(i).getAsJsonObject();
                DynamicTextValue value = new DynamicTextValue();
                value.color = getJsonStr(object, "color");
                value.icon = getJsonStr(object, "icon");
                value.key = getJsonStr(object, "key");
                value.text = getJsonStr(object, "text");
                value.bgcolor = getJsonStr(object, "bgcolor");
                this.options.add(value);
            }
        }
    }

    public class DynamicTextValue {
        public String color;
        public String icon;
        public String key;
        public String text;
        public String bgcolor;
    }
}
