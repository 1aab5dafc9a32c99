/*
 * Reads a select box's option list and display settings. From these it works out whether the box
 * is multi-select and which SelectStyle to render.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue;
import com.ixrenix.apaas.widget.view.selectbox.SelectStyle;

import java.util.ArrayList;
import java.util.List;

public class FormSelectBoxBean extends ControlBean {
    /**
     * Null when the JSON has no options key; otherwise holds one entry per option, in array order.
     */
    public List<SelectItemValue> options;
    private String multiSelectable;
    public String colnum;
    public String displayStyle;

    public FormSelectBoxBean(JsonObject object) {
        super(object);
        multiSelectable = getJsonStr(object, "multiselectable");
        colnum = getJsonStr(object, "colnum");
        displayStyle = getJsonStr(object, "displaystyle");

        if (object.has("options")) {
            JsonArray optionArray = object.get("options").getAsJsonArray();
            options = new ArrayList<>();
            for (int j = 0; j < optionArray.size(); j++) {
                JsonObject opObject = optionArray.get(j).getAsJsonObject();
                String label = getJsonStr(opObject, "text");
                String id = getJsonStr(opObject, "key");
                // The option's text becomes the label and its key the id. The option is
                // preselected only when isselected is exactly "1".
                SelectItemValue value = new SelectItemValue(label, id);
                String selected = getJsonStr(opObject, "isselected");
                value.setSelected("1".equals(selected));
                options.add(value);
            }
        }
    }

    /**
     * True only for the exact string "1"; a missing or different value means single selection.
     */
    public boolean isMulti() {
        return "1".equals(multiSelectable);
    }

    /**
     * Display style "button" takes priority over multiplicity, so a multi-select box with that
     * style still returns Box. Otherwise multi-select gives Normal and single-select gives
     * NormalRadio.
     */
    public SelectStyle getStyle() {
        if ("button".equals(displayStyle)) {
            return SelectStyle.Box;
        } else if (isMulti()) {
            return SelectStyle.Normal;
        } else {
            return SelectStyle.NormalRadio;
        }
    }
}
