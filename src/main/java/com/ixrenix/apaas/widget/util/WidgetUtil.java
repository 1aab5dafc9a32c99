package com.ixrenix.apaas.widget.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

public class WidgetUtil {
    /**
     * Converts px to dp; negative values are returned unchanged.
     * @return dpValue
     */
    public static int pixelToDp(Context context, int pxValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if(pxValue >= 0) {
            float scale = displayMetrics.density;
            // At density 2.0, 75 px gives 37.5, which rounds to 38 dp.
            return Math.round(pxValue / scale);
        }
        return pxValue;
    }

    /**
     * Converts dp to px; negative values are returned unchanged.
     * @return pxValue
     */
    public static int dpToPixel(Context context, int dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if(dpValue >= 0) {
            float scale = displayMetrics.density;
            // At density 3.0, 10 dp gives 30 px.
            return Math.round(dpValue * scale);
        }
        return dpValue;
    }

    public static String getJsonStr(JsonObject payload, String key) {
        // Only an absent key returns null. A present value must convert with getAsString.
        if (payload.get(key) != null) {
            return payload.get(key).getAsString();
        }
        return null;
    }
}
