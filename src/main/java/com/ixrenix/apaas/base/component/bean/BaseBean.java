package com.ixrenix.apaas.base.component.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private String code;
    private JsonObject rawValue;

    public JsonObject getRawValue() {
        return rawValue;
    }

    public BaseBean(JsonObject params) {
        rawValue = params;
        code = getAsString(params, "code");
    }

    protected String getJsonStr(JsonObject object, String key) {
        return getJsonString(object, key);
    }

    /**
     * Returns def when the key is absent or holds JSON null, or when def is non-null and the value
     * is empty. With def null, an empty value comes back as "".
     */
    protected String getJsonStr(JsonObject object, String key, String def) {
        if (object.has(key) && !object.get(key).isJsonNull()) {
            String value = object.get(key).getAsString();
            if (def != null && TextUtils.isEmpty(value)) {
                return def;
            } else {
                return value;
            }
        } else {
            return def;
        }
    }

    /**
     * Null only when the key is absent or holds JSON null. A present value goes through Gson's
     * getAsString.
     */
    public static String getJsonString(JsonObject object, String key) {
        if (object.has(key) && !object.get(key).isJsonNull()) {
            return object.get(key).getAsString();
        } else {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = code;
    }

    /**
     * Yields "" rather than null when the key is missing or holds an array or object, so code is
     * never null after construction.
     */
    public String getAsString(JsonObject jsonObject, String key) {
        if (jsonObject.has(key) && jsonObject.get(key).isJsonPrimitive()) {
            return jsonObject.get(key).getAsString();
        }
        return "";

    }

    /**
     * The empty object returned for a missing key is new and detached, so writes to it never reach
     * jsonObject. The same holds for getAsArray.
     */
    public JsonObject getAsObject(JsonObject jsonObject, String key) {
        if (jsonObject.has(key) && jsonObject.get(key).isJsonObject()) {
            return jsonObject.get(key).getAsJsonObject();
        }
        return new JsonObject();
    }

    public JsonArray getAsArray(JsonObject jsonObject, String key) {
        if (jsonObject.has(key) && jsonObject.get(key).isJsonArray()) {
            return jsonObject.get(key).getAsJsonArray();
        }
        return new JsonArray();
    }
}
