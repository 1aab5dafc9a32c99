/*
 * Parses a date range control: string bounds, offsets, minimum and maximum span, unit, format and
 * clear-button flag, plus two optional lists. Entries of "customoptions" become key/text
 * FormDateRangeOption objects. Each "defranges" item has its "range" expression evaluated by
 * LogicExpressionParser, and the resulting string is parsed as a JSON object into a
 * DefRangesOption together with its text. Both lists stay null when their key is absent, so
 * callers must null-check them.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.util.ArrayList;
import java.util.List;

public class FormDateRangeBean extends ControlBean {
    public String displayStyle; /* 显示色带或者正负色点 */
    public String lowerLimit;   // 偏移下限
    public String upperLimit;   // 偏移上限
    public String max;   // 日期上限
    public String min;   // 日期下限
    public String minDiff;   // 最小跨度
    public String maxDiff;   // 最大跨度
    public String unit;   // 偏移单位
    public String format;//格式
    public String hiddenClearBtn;

    /**
     * Null unless "customoptions" is present.
     */
    public List<FormDateRangeOption> customOptions;//扩展选项
    /**
     * Null unless "defranges" is present. Otherwise it holds one entry per item, in JSON order.
     */
    public List<DefRangesOption> defRanges;//筛选范围

    public FormDateRangeBean(JsonObject json) {
        super(json);
        this.displayStyle = getJsonStr(json, "displaystyle");
        this.lowerLimit = getJsonStr(json, "lowerlimit");
        this.upperLimit = getJsonStr(json, "upperlimit");
        this.max = getJsonStr(json, "max");
        this.min = getJsonStr(json, "min");
        this.minDiff = getJsonStr(json, "mindiff");
        this.maxDiff = getJsonStr(json, "maxdiff");
        this.unit = getJsonStr(json, "unit");
        this.format = getJsonStr(json, "format");
        this.hiddenClearBtn = getJsonStr(json, "hiddenclearbtn");

        if (json.has("customoptions")) {
            JsonArray customoptions = json.get("customoptions").getAsJsonArray();
            customOptions = new ArrayList<>();
            for (int i = 0; i < customoptions.size(); i++) {
                JsonObject optionJson = customoptions.get(i).getAsJsonObject();
                FormDateRangeOption option = new FormDateRangeOption();
                option.key = getJsonStr(optionJson, "key");
                option.text = getJsonStr(optionJson, "text");
                customOptions.add(option);
            }
        }

        if (json.has("defranges")) {
            JsonArray defranges = json.get("defranges").getAsJsonArray();
            defRanges = new ArrayList<>();
            for (int i = 0; i < defranges.size(); i++) {
                JsonObject rangeItem = defranges.get(i).getAsJsonObject();
                String text = getJsonStr(rangeItem, "text");

                // 范围为表达式，先求值再解析为 JSON 对象
                String rangeString = getJsonStr(rangeItem, "range");
                // The expression is evaluated once, when the bean is constructed, and its string
                // result must be JSON for an object. Gson throws on malformed text, and nothing
                // here catches it.
                String rangeJson = LogicExpressionParser.parseAndValuateExpression(rangeString);
                JsonObject rangeObj = new Gson().fromJson(rangeJson, JsonObject.class);
                DefRangesOption level = new DefRangesOption(text, rangeObj);
                defRanges.add(level);
            }
        }
    }

    /**
     * Being an inner class, each option holds a reference to its enclosing bean.
     */
    public class FormDateRangeOption {
        public String key;
        public String text;
    }
}
