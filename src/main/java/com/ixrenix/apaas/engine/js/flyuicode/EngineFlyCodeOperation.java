/*
 * Bridges the fly-code script runtime's FlyCodeOperation calls to the app's services: ids come
 * from ServiceID, time comes from TrueTimeService, and SQL queries and object writes go straight
 * to the OfflineData singleton that all callers share. Each method only delegates, passing its
 * arguments and any exceptions through unchanged.
 */
package com.ixrenix.apaas.engine.js.flyuicode;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.engine.uiflycode.FlyCodeOperation;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.util.List;
import java.util.Map;

public class EngineFlyCodeOperation implements FlyCodeOperation {
    @Override
    public String getUniversalUniqueId() {
        return ServiceID.INSTANCE.getID();
    }
    @Override
    public String getTrueTime() {
        return TrueTimeService.getTrueTime();
    }
    @Override
    public List<Map<String, String>> exeSql(String executableSql) throws Exception {
        return OfflineData.INSTANCE.execSelectSQL(executableSql);
    }

    @Override
    public void insertOrReplaceObject(String objectName, Map<String, String> hashMap) throws Exception{
        OfflineData.INSTANCE.insertOrReplaceObject(objectName, hashMap);
    }
    @Override
    public void updateObject(String objectName, Map<String, String> hashMap) throws Exception {
        OfflineData.INSTANCE.updateObject(objectName, hashMap);
    }

    @Override
    public void insertObject(String objectName, Map<String, String> hashMap) throws Exception {
        OfflineData.INSTANCE.insertObject(objectName, hashMap);
    }

    @Override
    public void deleteObjects(String objectName, List<Map<String, String>> list) throws Exception {
        OfflineData.INSTANCE.deleteObject(objectName, list);
    }
    /**
     * The message is dropped; nothing is shown or logged.
     */
    @Override
    public void showJsError(String message) {
    }
}
