/*
 * Parses a function menu's items into a tree of FunctionItemModel. Each item reads hidden, icon,
 * page code and title, and parseModel recurses into that item's own "dataitems", so the nesting
 * depth follows the JSON. The top-level list and each item's child list are null wherever
 * "dataitems" is absent. getTitle exposes the title through the FunctionGridItemModel interface.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.functionmenu.FunctionGridItemModel;

import java.util.ArrayList;
import java.util.List;

public class FormFunctionMenuBean extends ControlBean {
    /**
     * Null when the JSON has no "dataitems"; otherwise it holds one entry per element, in order.
     */
    public List<FunctionItemModel> dataItems;

    public FormFunctionMenuBean(JsonObject json) {
        super(json);
        if (json.has("dataitems")) {
            JsonArray dataArr = json.get("dataitems").getAsJsonArray();
            dataItems = new ArrayList<>();
            for (int i = 0; i < dataArr.size(); i++) {
                JsonObject itemJson = dataArr.get(i).getAsJsonObject();
                FunctionItemModel item = new FunctionItemModel();
                item.parseModel(itemJson);
                dataItems.add(item);
            }
        }
    }

    /**
     * A node of the menu tree, and its children are nodes of the same type.
     */
    public class FunctionItemModel implements FunctionGridItemModel {
        public String icon;
        public String pagecode;
        public String title;
        public String hidden;
        public List<FunctionItemModel> dataitems;

        @Override
        public String getTitle() {
            return this.title;
        }

        public void parseModel(JsonObject json) {
            this.hidden = getJsonStr(json, "hidden");
            this.icon =  getJsonStr(json, "icon");
            this.pagecode =  getJsonStr(json, "pagecode");
            this.title =  getJsonStr(json, "title");

            // Recurses with the same method. For example, a group with two children gets a
            // dataitems list of two items, whose own dataitems stay null unless they have
            // children.
            if (json.get("dataitems") != null) {
                JsonArray dataArr = json.get("dataitems").getAsJsonArray();
                dataitems = new ArrayList<>();
                for (int i = 0; i < dataArr.size(); i++) {
                    JsonObject itemJson = dataArr.get(i).getAsJsonObject();
                    FunctionItemModel item = new FunctionItemModel();
                    item.parseModel(itemJson);
                    dataitems.add(item);
                }
            }

        }
    }
}
