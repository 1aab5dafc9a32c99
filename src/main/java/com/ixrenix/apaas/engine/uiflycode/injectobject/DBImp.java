/*
 * Gives scripts database access: inserting, updating, saving and deleting maps, and running SQL
 * queries with named ":key" parameters, all through an EngineFlyCodeOperation created in the
 * constructor. Each map names its metadata target in a "__metaname" entry. The write helpers
 * remove that entry before writing, and query adds it back to every result row. Every database
 * call opens a tracing span when the current thread carries a TraceParam, and logs its SQL through
 * SqlLogger in a finally block. Exceptions are logged and swallowed, so a failed write is silent
 * and a failed query returns an empty list. Id, time, error and logging helpers complete the API.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.js.flyuicode.EngineFlyCodeOperation;
import com.ixrenix.apaas.engine.monitor.SqlLogger;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.FlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

@FlyCodeAnnotation(name = "DBImp")
public class DBImp extends UIFlyCodeObject {

    /**
     * All database and utility calls in this class go through this object rather than the
     * inherited getOperation().
     */
    private FlyCodeOperation flyCodeOperation = null;

    private static final String TAG = DBImp.class.getSimpleName();

    public DBImp(UIFlyCodeObjectCallback callback) {
        super(callback);
        this.flyCodeOperation = new EngineFlyCodeOperation();
    }


    @FlyCodeAnnotation(name = "insertMap")
    public void insertMap(Map m) {
        insertObject(m);
    }

    @FlyCodeAnnotation(name = "insertList")
    public void insertList(Map[] objects) {
        // A null array is ignored. Each map is written with its own span and its own error
        // handling, so one failing map does not stop the rest.
        if (objects != null) {
            for (Map m : objects) {
                insertObject(m);
            }
        }
    }

    @FlyCodeAnnotation(name = "updateMap")
    public void updateMap(Map m, List<String> conditionKeys) {
        updateObject(m);
    }

    @FlyCodeAnnotation(name = "updateList")
    public void updateList(Map[] objects, List<String> conditionKeys) {
        if (objects != null) {
            for (Map m : objects) {
                updateObject(m);
            }
        }
    }

    @FlyCodeAnnotation(name = "onlySaveMap")
    public void onlySaveMap(Map m) {
        // Both save variants end up in replaceObject, which asks the operation to insert or
        // replace.
        replaceObject(m);
    }

    @FlyCodeAnnotation(name = "saveMap")
    public void saveMap(Map m, List<String> conditionKeys) {
        replaceObject(m);
    }

    @FlyCodeAnnotation(name = "deleteMap")
    public void deleteMap(Map m) {
        // The map's remaining entries, after "__metaname" is removed, become the delete condition.
        deleteObjects(m);
    }

    @FlyCodeAnnotation(name = "deleteList")
    public void deleteList(Map[] objects) {
        if (objects != null) {
            for (Map m : objects) {
                deleteObjects(m);
            }
        }
    }

    @FlyCodeAnnotation(name = "query")
    public List query(Map param, String sql) {
        SpanProbe span = getSpan("query");
        // param must be non-null. If its "params" entry is present, it must be a HashMap, or the
        // cast throws.
        HashMap p = (HashMap) param.get("params");
        String metaName = (String) param.get("__metaname");
        if (metaName == null) {
            metaName = "";
        }
        // Without params the SQL runs as given. With params, they are serialized to JSON and each
        // ":name" placeholder is replaced by a quoted literal.
        String _sql = p == null ? sql : replaceNameSpaceString(new Gson().toJson(p), sql);
        // Starting from an empty list means that a failed execution returns an empty list rather
        // than null.
        List<Map<String, Object>> resultList = new ArrayList<>();
        try {
            resultList = (List) flyCodeOperation.exeSql(_sql);
            for (Map<String, Object> item : resultList) {
                // Each row carries the caller's meta name, so a row handed back to a write method
                // such as saveMap already has the "__metaname" entry that method reads.
                item.put("__metaname", metaName);
            }
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (span != null) {
                span.recordException(e).setStatus(StatusCode.ERROR);
            }
        } finally {
            // This runs in finally, so the final SQL is logged whether execution succeeded or
            // threw.
            SqlLogger.INSTANCE.log(_sql);
            if (span != null) {
                span.setAttribute(MapsKt.mutableMapOf(
                        new Pair<>("param", p),
                        new Pair<>("sql", _sql),
                        new Pair<>("result", resultList)
                ));
                span.end();
            }
        }
        return resultList;
    }

    @FlyCodeAnnotation(name = "genId")
    public String genId() {
        return "" + flyCodeOperation.getUniversalUniqueId();
    }

    @FlyCodeAnnotation(name = "error")
    public void error(String format) {
        Log.e(TAG, format);
        // Unlike logError, this also shows the text to the user through showJsError, and it does
        // so even when the text is empty.
        flyCodeOperation.showJsError(format);
    }

    @FlyCodeAnnotation(name = "logError")
    public void logError(String format) {
        if (!TextUtils.isEmpty(format)) {
            Log.e(TAG, format);
        }
    }

    @FlyCodeAnnotation(name = "getRealTime")
    public Long getRealTime() {
        // getTrueTime returns text, and Long.parseLong throws NumberFormatException if that text
        // is not a decimal number.
        return Long.parseLong(flyCodeOperation.getTrueTime());
    }

    /**
     * 按模板格式化毫秒时间戳，模板为空时使用 yyyy-MM-dd HH:mm:ss
     */
    @FlyCodeAnnotation(name = "formatByTemplate")
    public String formatByTemplate(String timestamp, String format) {
        SimpleDateFormat sdf;
        // A null or empty template falls back to the default pattern. The timestamp must be
        // decimal milliseconds, and the time zone is the device default. For example, "0" on a
        // device set to UTC gives "1970-01-01 00:00:00".
        if (format != null && !TextUtils.isEmpty(format)) {
            // A malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
            sdf = new SimpleDateFormat(format.toString());
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return sdf.format(new Date(Long.parseLong(timestamp)));
    }


    @FlyCodeAnnotation(name = "logMap")
    public void logMap(Map m) {
        JsonObject jsonObject = map2JsonObject(m);
        Log.d(TAG, jsonObject.toString());
    }

    @FlyCodeAnnotation(name = "logList")
    public void logList(Map[] maps) {
        if (maps != null) {
            JsonArray jsonObjects = list2JsonArray(maps);
            Log.d(TAG, jsonObjects.toString());
        }
    }

    private JsonArray list2JsonArray(Map[] maps) {
        JsonArray list = new JsonArray();
        for (Map m : maps) {
            JsonObject jsonObject = map2JsonObject(m);
            list.add(jsonObject);
        }
        return list;
    }


    private JsonObject map2JsonObject(Map m) {
        JsonObject jsonObject = new JsonObject();
        for (Object key : m.keySet()) {
            Log.d(TAG, "insert map : key " + key + "-" + m.get(key));
            // Keys are cast to String, and every value is stringified with + "". A null value
            // becomes "null", and the number 5 becomes the text "5".
            jsonObject.addProperty((String) key, m.get(key) + "");
        }
        return jsonObject;
    }


    /**
     * Parses the params JSON, builds a map from ":key" to a SQL literal for every array or scalar
     * parameter, and substitutes those literals into the SQL in one scan.
     */
    private String replaceNameSpaceString(String params, String sql) {
        Gson gson = new GsonBuilder().create();

        JsonObject jsonObject = gson.fromJson(params, JsonObject.class);

        for (String key : jsonObject.keySet()) {
            JsonElement value = jsonObject.get(key);
            if (value.isJsonArray()) {
                continue;
            }
            if (value.isJsonObject()) {
                continue;
            }
            int len = jsonObject.get(key).getAsString().length();
            if (len > 12 || len <= 13) {
                continue;
            }
            Log.d(TAG, "incredible error happen - js more than 100 parameters!");
        }

        // 先收集各参数的替换值，替换时优先匹配较长的参数名，避免被较短的同前缀参数名误替换
        Map<String, String> replacements = new HashMap<>();
        // This pass handles keys longer than 12 characters, and the loop below handles the rest,
        // so every key is visited exactly once. Both passes fill the same map with distinct keys,
        // so the order of the passes does not affect the result.
        for (String key : jsonObject.keySet()) {
            if (key.length() > 12) {
                JsonElement value = jsonObject.get(key);
                if (value.isJsonArray()) {
                    // An array becomes a comma-separated list of single-quoted items with inner
                    // single quotes doubled. For example, ["a","b'c"] becomes 'a','b''c', which
                    // fits inside an IN (...) clause.
                    JsonArray array = value.getAsJsonArray();
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement element = array.get(i);
                        s.append("'").append(escapeQuote(element.getAsString(), '\'')).append("'");
                        if (i != array.size() - 1) {
                            s.append(",");
                        }
                    }
                    value = new JsonPrimitive(s.toString());
                    replacements.put(":" + key, value.getAsString());
                    continue;
                }
                // Nested objects get no entry, so their ":key" placeholder is left in the SQL
                // untouched.
                if (value.isJsonObject()) {
                    continue;
                }
                // A scalar, number or text, is wrapped in double quotes with inner double quotes
                // doubled. For example, 5 becomes "5" and x"y becomes "x""y".
                value = new JsonPrimitive("\"" + escapeQuote(jsonObject.get(key).getAsString(), '"') + "\"");
                replacements.put(":" + key, value.getAsString());
            }
        }

        for (String key : jsonObject.keySet()) {
            if (key.length() <= 12) {
                JsonElement value = jsonObject.get(key);
                if (value.isJsonArray()) {
                    JsonArray array = value.getAsJsonArray();
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement element = array.get(i);
                        s.append("'").append(escapeQuote(element.getAsString(), '\'')).append("'");
                        if (i != array.size() - 1) {
                            s.append(",");
                        }
                    }
                    value = new JsonPrimitive(s.toString());
                    replacements.put(":" + key, value.getAsString());
                    continue;
                }
                if (value.isJsonObject()) {
                    continue;
                }
                value = new JsonPrimitive("\"" + escapeQuote(jsonObject.get(key).getAsString(), '"') + "\"");
                replacements.put(":" + key, value.getAsString());
            }
        }

        sql = replacePlaceholders(sql, replacements);
        Log.d(TAG, "execute sql - " + sql);

        return sql;
    }

    /**
     * Scans left to right. At each position it replaces the longest placeholder that starts there
     * and then jumps past it; otherwise it copies one character. For example, with ":id" and
     * ":idList" present, "(:idList)" uses the ":idList" value. Inserted values are not rescanned,
     * so a ":id" inside a value stays as it is.
     */
    private static String replacePlaceholders(String sql, Map<String, String> replacements) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            String match = null;
            for (String placeholder : replacements.keySet()) {
                if (sql.startsWith(placeholder, i) && (match == null || placeholder.length() > match.length())) {
                    match = placeholder;
                }
            }
            if (match == null || match.isEmpty()) {
                out.append(sql.charAt(i));
                i++;
            } else {
                out.append(replacements.get(match));
                i += match.length();
            }
        }
        return out.toString();
    }

    private static String escapeQuote(String value, char quote) {
        String q = String.valueOf(quote);
        // The quote is doubled, so it's becomes it''s when the quote is a single quote.
        return value.replace(q, q + q);
    }

    private void replaceObject(Map m) {
        SpanProbe span = getSpan("replaceObject");
        // Only a String meta name is used. A missing entry or one of another type gives "".
        Object metaNameObj = m.get("__metaname");
        String metaName = "";
        if (metaNameObj instanceof String) {
            metaName = (String) metaNameObj;
        }
        // This changes the caller's map. The name travels only as the separate argument, and a
        // second call with the same map would see "" as the meta name.
        m.remove("__metaname");
        try {
            flyCodeOperation.insertOrReplaceObject(metaName, m);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (span != null) {
                span.recordException(e).setStatus(StatusCode.ERROR);
            }
        } finally {
            // In finally, the insert SQL for this map is logged even when the write threw, and it
            // is attached to the span.
            String _sql = SqlLogger.INSTANCE.logInsertSql(metaName, m, false);
            if (span != null) {
                span.setAttribute(MapsKt.mutableMapOf(
                        new Pair<>("param", m),
                        new Pair<>("sql", _sql)
                ));
                span.end();
            }
        }
    }


    private void updateObject(Map m) {
        SpanProbe span = getSpan("updateObject");
        Object metaNameObj = m.get("__metaname");
        String metaName = "";
        if (metaNameObj instanceof String) {
            metaName = (String) metaNameObj;
        }
        m.remove("__metaname");
        try {
            // Apart from the operation it calls and its span name, this method follows the same
            // steps as replaceObject and insertObject.
            flyCodeOperation.updateObject(metaName, m);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (span != null) {
                span.recordException(e).setStatus(StatusCode.ERROR);
            }
        } finally {
            String sql = SqlLogger.INSTANCE.logInsertSql(metaName, m, false);
            if (span != null) {
                span.setAttribute(MapsKt.mutableMapOf(
                        new Pair<>("param", m),
                        new Pair<>("sql", sql)
                ));
                span.end();
            }
        }
    }

    private void insertObject(Map m) {
        SpanProbe span = getSpan("insertObject");
        Object metaNameObj = m.get("__metaname");
        String metaName = "";
        if (metaNameObj instanceof String) {
            metaName = (String) metaNameObj;
        }
        m.remove("__metaname");
        try {
            flyCodeOperation.insertObject(metaName, m);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (span != null) {
                span.recordException(e).setStatus(StatusCode.ERROR);
            }
        } finally {
            String sql = SqlLogger.INSTANCE.logInsertSql(metaName, m, false);
            if (span != null) {
                span.setAttribute(MapsKt.mutableMapOf(
                        new Pair<>("param", m),
                        new Pair<>("sql", sql)
                ));
                span.end();
            }
        }
    }

    private void deleteObjects(Map condition) {
        SpanProbe span = getSpan("deleteObjects");
        Object metaNameObj = condition.get("__metaname");
        String metaName = "";
        if (metaNameObj instanceof String) {
            metaName = (String) metaNameObj;
        }
        condition.remove("__metaname");
        // The single condition map is wrapped in a list because the operation and the logger take
        // a list of conditions.
        List<Map<String, String>> conditions = new ArrayList<>();
        conditions.add(condition);
        try {
            flyCodeOperation.deleteObjects(metaName, conditions);
            if (span != null) {
                span.setStatus(StatusCode.OK);
            }
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            if (span != null) {
                span.recordException(e).setStatus(StatusCode.ERROR);
            }
        } finally {
            List<String> sql = SqlLogger.INSTANCE.logDeleteSql(metaName, conditions);
            if (span != null) {
                span.setAttribute(MapsKt.mutableMapOf(
                        new Pair<>("param", condition),
                        new Pair<>("sql", sql)
                ));
                span.end();
            }
        }
    }

    /**
     * 根据当前线程的链路参数创建 span，无链路时返回 null
     * @param info 接口名称
     * @return 链路对象
     */
    private SpanProbe getSpan(String info) {
        // The trace parameters come from EscapeThread's per-thread value. Without a TraceParam, no
        // span is created and every span step in the callers is skipped.
        Object localValue = EscapeThread.Companion.getLocalValue();
        if (localValue instanceof TraceParam) {
            // The span is named after the class and the operation, for example "DBImp.query".
            return new SpanProbe(String.format("%s.%s", TAG, info), (TraceParam) localValue);
        }
        return null;
    }

}
