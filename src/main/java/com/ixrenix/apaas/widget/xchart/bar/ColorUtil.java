/*
 * Turns a color string into an Android color int, accepting "#RRGGBB"-style hex, "0x"/"0X" hex and
 * a fixed set of named colors from a static lookup table. Any empty or unparseable input yields a
 * caller-chosen default instead of an exception.
 */
package com.ixrenix.apaas.widget.xchart.bar;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;

public class ColorUtil {
    /**
     * Maps lowercase color names to hex strings; it is filled once in the static block and only
     * read afterwards.
     */
    private static final HashMap<String, String> sColorNameMap;

    static {
        sColorNameMap = new HashMap<>();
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
     * The default of 0 is fully transparent black.
     */
    public static int parseColor(String str) {
        return parseColor(str, 0);
    }

    /**
     * Tries "#" hex first, then "0x" hex, then a named-color lookup. Any failure along the way
     * falls through to defaultColor.
     */
    public static int parseColor(String str, int defaultColor) {
        if (TextUtils.isEmpty(str)) return defaultColor;

        try {
            if ((str.startsWith("#"))) {
                return Color.parseColor(str.toLowerCase());
            }
            if (str.startsWith("0x") || str.startsWith("0X")) {
                // Lowercasing first lets "0X" be replaced as well, e.g. "0XF5A623" becomes
                // "0xf5a623" and then "#f5a623".
                return Color.parseColor(str.toLowerCase().replace("0x", "#"));
            }
            // Names must match a key exactly, so "Red" is not found; an unknown name ends in the
            // catch and returns defaultColor.
            return Color.parseColor(sColorNameMap.get(str));
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
