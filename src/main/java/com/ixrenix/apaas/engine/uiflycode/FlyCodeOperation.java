/*
 * The script object calls these methods for ids, time, SQL and object writes on the offline store;
 * every data method may throw.
 */
package com.ixrenix.apaas.engine.uiflycode;

import java.util.List;
import java.util.Map;

/** What the DB script object does against the offline store. */
public interface FlyCodeOperation {
    String getUniversalUniqueId();

    String getTrueTime();

    /**
     * Each result row comes back as one map of String to String.
     */
    List<Map<String, String>> exeSql(String executableSql) throws Exception;

    void insertOrReplaceObject(String objectName, Map<String, String> hashMap) throws Exception;

    void updateObject(String objectName, Map<String, String> hashMap) throws Exception;

    void insertObject(String objectName, Map<String, String> hashMap) throws Exception;

    void deleteObjects(String objectName, List<Map<String, String>> list) throws Exception;

    void showJsError(String message);
}
