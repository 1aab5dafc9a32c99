/*
 * Holds the settings of a combined line and bar chart widget read from its JSON definition:
 * display flags as raw strings, and the "bar" and "line" objects deserialized by Gson into Option
 * instances.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption;

public class FormXcLineBarBean extends ControlBean {
    public String title;
    public String showlegend;
    public String showxaxis;
    public String showyaxis;
    public String showreflines;
    public String palette;
    public String slanted;
    public XcLineBarOption.Option barOption;
    public XcLineBarOption.Option lineOption;

    public FormXcLineBarBean(JsonObject data) {
        super(data);

        title = getJsonStr(data, "title");
        showlegend = getJsonStr(data, "showlegend");
        showxaxis = getJsonStr(data, "showxaxis");
        showyaxis = getJsonStr(data, "showyaxis");
        showreflines = getJsonStr(data, "showreflines");
        palette = getJsonStr(data, "palette");
        slanted = getJsonStr(data, "slanted");

        // Both parses share one try, so a syntax error in "bar" also leaves lineOption null, and a
        // missing key leaves its option null.
        try {
            Gson gson = new Gson();
            if (data.has("bar")) {
                barOption = gson.fromJson(data.get("bar"), XcLineBarOption.Option.class);
            }
            if (data.has("line")) {
                lineOption = gson.fromJson(data.get("line"), XcLineBarOption.Option.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
