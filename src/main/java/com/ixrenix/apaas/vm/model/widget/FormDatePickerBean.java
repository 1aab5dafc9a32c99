/*
 * Parses a date picker's bounds, offset limits, unit, format, text style and clear-button flag
 * (default "0") from JSON, plus optional custom options. Each entry of "customoptions" becomes a
 * CustomOption holding its key and text, kept in JSON order.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.ArrayList;
import java.util.List;

public class FormDatePickerBean extends ControlBean {
    public String min; // 日期下限
    public String max;   // 日期上限
    public String lowerLimit;   // 偏移下限
    public String upperLimit;   // 偏移上限
    public String unit;   // 偏移单位
    public String format;   // 时间格式
    public String textColor;  // 字体颜色
    public String fontSize;   // 字体大小
    public String hiddenClearBtn;   // 是否隐藏清空按钮

    /**
     * Initialized empty, so it is never null and simply stays empty when "customoptions" is
     * absent.
     */
    public List<CustomOption> customOptions = new ArrayList<>();//扩展选项

    public FormDatePickerBean(JsonObject json) {
        super(json);
        this.min = getJsonStr(json, "min");
        this.max = getJsonStr(json, "max");
        this.lowerLimit = getJsonStr(json, "lowerlimit");
        this.upperLimit = getJsonStr(json, "upperlimit");
        this.unit = getJsonStr(json, "unit");
        this.format = getJsonStr(json, "format");

        this.textColor = getJsonStr(json, "textcolor");
        this.fontSize = getJsonStr(json, "fontsize");
        this.hiddenClearBtn = getJsonStr(json, "hiddenclearbtn", "0");

        if (json.has("customoptions")) {
            // Gson's getAsJsonArray and getAsJsonObject throw on other JSON types, and nothing
            // here catches them, so a malformed entry fails the whole constructor.
            JsonArray customoptions = json.get("customoptions").getAsJsonArray();
            for (int i = 0; i < customoptions.size(); i++) {
                JsonObject optionJson = customoptions.get(i).getAsJsonObject();
                CustomOption option = new CustomOption();
                option.key = getJsonStr(optionJson, "key");
                option.text = getJsonStr(optionJson, "text");
                customOptions.add(option);
            }
        }
    }
}
