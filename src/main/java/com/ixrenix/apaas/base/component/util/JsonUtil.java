/*
 * Reads a string member of a Gson JsonObject and returns the default when the object is null or
 * the key is absent or JSON null.
 */
package com.ixrenix.apaas.base.component.util;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * Json 工具类
 */

public class JsonUtil {

    public static String getJsonStr(JsonObject params, String key) {
        return getJsonStr(params, key, null);
    }

    public static String getJsonStr(JsonObject params, String key, String defaultValue) {
        if (null != params && params.has(key) && !params.get(key).isJsonNull()) {
            String value = params.get(key).getAsString();
            // An empty string is replaced only when a non-null default is given, so the
            // one-argument form returns "" unchanged.
            if (null != defaultValue && TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
            return value;
        }
        return defaultValue;
    }
}
