/*
 * Holds the settings of a bar chart widget read from its JSON definition: display flags and labels
 * as raw strings, and the "data" array deserialized by Gson into BarChartData items.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.xchart.bar.BarChartData;

import java.util.List;

public class FormXcBarBean extends ControlBean {
    public String color;
    public String style;
    public String direction;
    public String showxaxis;
    public String showyaxis;
    public String showvalue;
    public String marktitle;
    public String markvalue;
    public String datatitle;
    public List<BarChartData> data;

    public FormXcBarBean(JsonObject data) {
        super(data);

        color = getJsonStr(data, "color");
        style = getJsonStr(data, "style");
        direction = getJsonStr(data, "direction");
        showxaxis = getJsonStr(data, "showxaxis");
        showyaxis = getJsonStr(data, "showyaxis");
        showvalue = getJsonStr(data, "showvalue");
        marktitle = getJsonStr(data, "marktitle");
        markvalue = getJsonStr(data, "markvalue");
        datatitle = getJsonStr(data, "datatitle");

        // A missing "data" key or a JsonSyntaxException leaves this.data null; this.data is needed
        // because the parameter named data shadows the field.
        try {
            if (data.has("data")) {
                Gson gson = new Gson();
                this.data = gson.fromJson(data.get("data"), new TypeToken<List<BarChartData>>() {}.getType());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
