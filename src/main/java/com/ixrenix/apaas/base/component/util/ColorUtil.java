/*
 * Converts color strings to ARGB ints. It accepts #-prefixed hex, 0x-prefixed hex or one of a
 * fixed set of lowercase names mapped to hex values, and returns a caller-chosen default for empty
 * or unparseable input.
 */
package com.ixrenix.apaas.base.component.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 颜色工具类
 */

public class ColorUtil {
    /**
     * Name-to-hex table. Lookups are case-sensitive, so "Red" is not found, and several names
     * share a value, such as black and darkblack.
     */
    private static final HashMap<String, String> sColorNameMap;

    static {
        sColorNameMap = new HashMap<String, String>();
        sColorNameMap.put("darkblack", "#2E2E2E");
        sColorNameMap.put("black", "#2E2E2E");
        sColorNameMap.put("lightblack", "#4A4A4A");
        sColorNameMap.put("darkgray", "#6B6B6B");
        sColorNameMap.put("gray", "#8B8B8B");
        sColorNameMap.put("lightgray", "#C4C4C4");
        sColorNameMap.put("whitegray", "#D4D4D4");
        sColorNameMap.put("white", "#FFFFFF");
        sColorNameMap.put("lightwhitegray", "#EEEEEE");
        sColorNameMap.put("greyishwhite", "#F5F5F5");
        sColorNameMap.put("green", "#09C194");
        sColorNameMap.put("lightgreen", "#58D7B8");
        sColorNameMap.put("darkgreen", "#16A085");
        sColorNameMap.put("blackishgreen", "#417505");
        sColorNameMap.put("brightgreen", "#7ED321");
        sColorNameMap.put("red", "#E53C51");
        sColorNameMap.put("darkred", "#D0021B");
        sColorNameMap.put("blue", "#4A90E2");
        sColorNameMap.put("lightblue", "#C2DEFF");
        sColorNameMap.put("yellow", "#F8E71C");
        sColorNameMap.put("brightyellow", "#FFF57C");
        sColorNameMap.put("orange", "#F5A623");
    }

    /**
     * 解析颜色值，如果解析失败返回0
     */
    public static int parseColor(String color) {
        // The default 0 is fully transparent, so a failed parse cannot be told apart from a
        // transparent color.
        return parseColor(color, 0);
    }

    /**
     * 解析颜色值
     */
    public static int parseColor(String color, int defaultColor) {
        int colorInt = defaultColor;
        if (TextUtils.isEmpty(color)) {
            return colorInt;
        }

        try {
            if (color.startsWith("#")) {
                colorInt = Color.parseColor(color.toLowerCase());
            } else if (color.startsWith("0x") || color.startsWith("0X")) {
                // Lowercasing first lets one replace cover both prefixes: "0XFF09C194" becomes
                // "0xff09c194" and then "#ff09c194".
                colorInt = Color.parseColor(color.toLowerCase().replace("0x", "#"));
            } else {
                // Names resolve through the table, not through Android's own color names. An
                // unknown name gives null, which Color.parseColor rejects, and the catch then
                // returns the default.
                colorInt = Color.parseColor(sColorNameMap.get(color));
            }
        } catch (Exception e) {
            colorInt = defaultColor;
        }
        return colorInt;
    }

}
