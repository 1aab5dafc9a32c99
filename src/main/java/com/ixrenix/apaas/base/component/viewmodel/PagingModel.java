/*
 * Holds paging state (page index, page size and item count). It can be built from numbers, a JSON
 * object or a map, and can be written back as string values under the double-underscore keys.
 */
package com.ixrenix.apaas.base.component.viewmodel;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.SafeParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页数据模型
 */

public class PagingModel {

    public static String name = "__paging";
    public static String Key_index = "__pageindex";
    public static String Key_size = "__pagesize";
    public static String Key_count = "__itemcount";
    /**
     * Defaults are index 0, size 20 and count 0, and a constructor that skips a field keeps its
     * default.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private int itemCount = 0;

    public PagingModel(int index, int size) {
        pageIndex = index;
        pageSize = size;
    }

    public PagingModel(int index, int size, int count) {
        pageIndex = index;
        pageSize = size;
        itemCount = count;
    }

    public PagingModel(JsonObject pagingJson) {
        // Values are read as strings and parsed in the order size, index, count. A parse failure
        // stops the rest, so {"__pagesize":"10","__pageindex":"x"} gives size 10, index 0 and
        // count 0.
        try {
            if (pagingJson.has(Key_size)) {
                pageSize = Integer.valueOf(pagingJson.get(Key_size).getAsString());
            }
            if (pagingJson.has(Key_index)) {
                pageIndex = Integer.valueOf(pagingJson.get(Key_index).getAsString());
            }
            if (pagingJson.has(Key_count)) {
                itemCount = Integer.valueOf(pagingJson.get(Key_count).getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PagingModel(Map pagingMap) {
        Object indexObj = pagingMap.get(Key_index);
        Object sizeObj = pagingMap.get(Key_size);
        Object countObj = pagingMap.get(Key_count);
        // A missing entry becomes empty text. A missing count is passed as the text of
        // Integer.MAX_VALUE, and a missing size has 20 as its fallback.
        pageIndex = SafeParser.safeToInt(indexObj != null ? indexObj.toString() : "");
        pageSize = SafeParser.safeToInt(sizeObj != null ? sizeObj.toString() : "", 20);
        itemCount = SafeParser.safeToInt(countObj != null ? countObj.toString() : "2147483647");
    }

    public String getName() {
        return name;
    }

    public PagingModel setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    /**
     * Only index and size are written, as strings, and itemCount is left out; index 2 and size 20
     * give {"__pageindex":"2","__pagesize":"20"}.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(Key_index, pageIndex + "");
        jsonObject.addProperty(Key_size, pageSize + "");
        return jsonObject;
    }

    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(Key_index, pageIndex + "");
        map.put(Key_size, pageSize + "");
        return map;
    }
}
