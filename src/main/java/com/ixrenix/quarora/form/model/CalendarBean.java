/*
 * Reads calendar control settings from JSON and builds an optional cell view from the first entry
 * of "cells". On request, it also turns the range setting into a two-value int array.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.utils.SafeParser;

public class CalendarBean extends ControlBean {
    private String range;
    public ViewBean cellBean; //	自定义
    public String clickRange; //是否做范围限制

    // 自定义日历框
    public String displayMode; //显示模式
    public String hintType; //提示类型
    public String cellDisplayMode; //是否显示日历小日

    public CalendarBean(JsonObject json) {
        super(json);
        range = getJsonStr(json, "range");
        clickRange = getJsonStr(json, "clickrange");
        displayMode = getJsonStr(json, "displaymode");
        // hinttype is read with "dot" passed as its fallback.
        hintType = getJsonStr(json, "hinttype","dot");
        // This key is camel case, unlike the other keys, which are lowercase.
        cellDisplayMode = getJsonStr(json, "cellDisplayMode");

        try {
            if (json.has("cells")) {
                JsonArray celljsonArray = json.get("cells").getAsJsonArray();
                // Only the first cell is used; an absent or empty cells array, or any exception
                // while reading it, leaves cellBean null.
                if (celljsonArray != null && celljsonArray.size() != 0) {
                    JsonObject cellObj = celljsonArray.get(0).getAsJsonObject();
                    cellBean = createViewBean(cellObj, this);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * A null range gives null. Spaces are stripped, so "month( -1, 2 )" becomes "month(-1,2)", and
     * the text between "month(" and the last character is split on commas, giving [-1, 2]. An
     * empty range gives [Integer.MIN_VALUE, 0], and any other form gives [0, 0].
     */
    public int[] obtainRange() {
        int[] result = null;
        String value = range;
        if (value == null) {
            return null;
        }
        result = new int[2];
        // The stripped form is written back to range, so later calls see it.
        range = value.replaceAll(" ", "");
        if (TextUtils.isEmpty(range)) {
            result[0] = Integer.MIN_VALUE;
        } else if (range.startsWith("month(")) {
            String substring = range.substring(6, range.length() - 1);
            String[] split = substring.split(",");

            result[0] = SafeParser.safeToInt(split[0]);
            result[1] = SafeParser.safeToInt(split[1]);
        }

        return result;
    }
}
