/*
 * Converts between JSON text and objects with one shared Gson instance. getObjectList parses the
 * text as an array and converts each element to the given class, so the element type is kept
 * despite List<T> erasure. Input that is not an array throws.
 */
package com.ixrenix.quarora.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** JSON to and from the AI photo values. */
public class AIGsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> List<T> getObjectList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String gsonString(Object object) {
        return GSON.toJson(object);
    }
}
