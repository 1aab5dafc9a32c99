/*
 * Holds a scanner control's string flags read from its JSON, plus a list of key/text option pairs.
 * The constructor reads the five flags first, then walks the optional options array in order,
 * building one ScannerOptionValue per element.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.quarora.form.model.scanner.ScannerOptionValue;

import java.util.ArrayList;
import java.util.List;

public class FormScannerBean extends ControlBean {
    public String continuous; //扫码
    public String momentary;
    public String showresult; //是否显示扫描结果
    public String uniquecheck; //是否查重
    public String autoLinkUrl; //识别到url后直接打开
    /**
     * Starts as an empty list rather than null, so callers can iterate it even when the JSON has
     * no options key.
     */
    public List<ScannerOptionValue> options = new ArrayList<>();

    public FormScannerBean(JsonObject json) {
        super(json);
        continuous = getJsonStr(json, "continuous", "1");//是否连续扫描
        momentary = getJsonStr(json, "momentary", "1"); // 扫描声音和震动
        showresult = getJsonStr(json, "showresult", "1"); //是否显示扫描结果
        uniquecheck = getJsonStr(json, "uniquecheck", "1");//是否查重
        autoLinkUrl = getJsonStr(json, "autolinkurl", "0");//识别到url后直接打开
        if (json.has("options")) {
            JsonArray arrOptions = json.get("options").getAsJsonArray();
            for (int i = 0; i < arrOptions.size(); i++) {
                // Each element must be a JSON object; getAsJsonObject throws on any other element
                // type, and nothing in this constructor catches it.
                JsonObject option = arrOptions.get(i).getAsJsonObject();
                String key = getJsonStr(option, "key");
                String text = getJsonStr(option, "text");
                ScannerOptionValue value = new ScannerOptionValue(key, text);
                options.add(value);
            }
        }
    }
}
