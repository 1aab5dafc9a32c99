/*
 * Converts script values (FCValue) and Gson trees into JSON text, flat string maps or plain Java
 * objects. Every path first turns the value into a JSON string with the private
 * toJSONString(FCValue), then parses it back with Gson. Leaves end up as strings: JSON null
 * becomes "" and numbers keep their text form. The only field-specific rule is that an empty
 * "__pageindex" value becomes "0".
 */
package com.ixrenix.apaas.engine.uiflycode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.FCValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:JSON兼容类
 */
public class Compatibility {

    /**
     * Strings are returned as they are, not quoted, and booleans become "1" or "0". Numbers go
     * through double, so 3 becomes "3.0". Arrays and maps are serialized with special
     * floating-point values allowed, so NaN or Infinity does not make Gson throw. Any other kind,
     * such as null or undefined, yields "".
     */
    private static String toJSONString(FCValue fcValue) {
        String value = "";
        if (fcValue.isStringValue()) {
            value = fcValue.toStringValue();
        } else if (fcValue.isBooleanValue()) {
            value = fcValue.toBooleanValue() ? "1" : "0";
        } else if (fcValue.isNumberValue()) {
            value = String.valueOf(fcValue.toDoubleValue());
        } else if (fcValue.isArrayValue()) {
            Object[] objs = fcValue.toArayValue();
            GsonBuilder builder = new GsonBuilder();
            builder.serializeSpecialFloatingPointValues();
            Gson gson = builder.create();
            value = gson.toJson(objs);
        } else if (fcValue.isMapValue()) {
            Map objs = fcValue.toMapValue();
            GsonBuilder builder = new GsonBuilder();
            builder.serializeSpecialFloatingPointValues();
            Gson gson = builder.create();
            value = gson.toJson(objs);
        }
        return value;
    }

    public static String toJSONString(Object object) {
        // FCValue instances use the rules above; any other object goes through a default Gson,
        // which does not accept NaN or Infinity.
        return object instanceof FCValue ? toJSONString((FCValue) object) : new Gson().toJson(object);
    }

    public static HashMap<String,String> fcValue2HashMap(FCValue fcValue){
        String json = toJSONString(fcValue);
        Gson gson = new GsonBuilder().create();
        // The serialized text must be a JSON object, so in practice the value has to be a map; a
        // string value is parsed as JSON text.
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        return jsonObject2HashMap(jsonObject);
    }

    /**
     * 此方法表示会把所有类型都转换成String
     */
    public static HashMap<String,String> jsonObject2HashMap(JsonObject jsonObject) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> kvEntry : jsonObject.entrySet()) {
            String key = kvEntry.getKey();
            JsonElement value = kvEntry.getValue();
            // JSON null is stored as "" rather than as a missing key, so containsKey stays true
            // for it.
            if (value.isJsonNull()) {
                hashMap.put(key, "");
                continue;
            }
            if (value.isJsonObject()) {
                String valueStr = value.getAsJsonObject().toString();
                if (key.equals("__pageindex") && valueStr.equals("")) {
                    valueStr = "0";
                }
                hashMap.put(key, valueStr);
                continue;
            }
            if (value.isJsonArray()) {
                String valueStr = value.getAsJsonArray().toString();
                //__pageindex无值时改成0
                if (key.equals("__pageindex") && valueStr.equals("")) {
                    valueStr = "0";
                }
                hashMap.put(key, valueStr);
                continue;
            }
            // Primitives are taken as text, so true becomes "true" and 5 becomes "5".
            String valueStr =value.getAsString();
            //__pageindex无值时改成0
            if (key.equals("__pageindex") && valueStr.equals("")) {
                valueStr = "0";
            }
            hashMap.put(key, valueStr);
        }
        return hashMap;
    }

    public static Object fcValue2Object(FCValue fcValue) {
        // A missing or undefined value gives "", and a string is returned without being parsed as
        // JSON.
        if (fcValue == null || fcValue.isNullOrUndefined()) {
            return "";
        } else if (fcValue.isStringValue()) {
            return fcValue.toStringValue();
        }
        String json = toJSONString(fcValue);
        Object res;
        // An empty serialization, or an array holding only a null, also gives "".
        if (TextUtils.isEmpty(json) || "[null]".equals(json)) {
            res = "";
        } else {
            Gson gson = new GsonBuilder().create();
            JsonElement jsonElement = gson.fromJson(json, JsonElement.class);
            // Booleans reach this point as "1" or "0", so they come back as the strings "1" and
            // "0".
            res = jsonElement2Object(gson, jsonElement);
        }
        return res;
    }

    /**
     * Rebuilds the tree recursively as List, HashMap and String, so callers never see Gson types.
     * For example [1,null,{"k":true}] becomes ["1", "", {k="true"}].
     */
    public static Object jsonElement2Object(Gson gson, JsonElement jsonElement) {
        if (jsonElement.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : jsonElement.getAsJsonArray()) {
                list.add(jsonElement2Object(gson, item));
            }
            return list;
        }
        if (jsonElement.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), jsonElement2Object(gson, entry.getValue()));
            }
            return map;
        }
        if (jsonElement.isJsonNull()) {
            return "";
        }
        return jsonElement.getAsString();
    }
}
