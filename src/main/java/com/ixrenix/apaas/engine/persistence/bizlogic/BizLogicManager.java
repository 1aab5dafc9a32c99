/*
 * Keeps business-logic model configuration for one user in the local SQLite table "bizmodel" and
 * serves lookups from it. initData asks the server for the models changed since the timestamp
 * stored under this user's preference key, writes them in one transaction and then stores the
 * server's new timestamp. The lookups first scan an in-memory list, then query the table and add
 * the first matching row to that list. clearData resets the timestamp, the list and the table
 * together, so the next initData sends "0" again.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizLogicManager implements InitDataInterface {
    private static final String TAG = "BizLogicManager";
    private static final String BIZ_MODEL_TIME_STAMP_KEY = "UiBizModelTimeStamp"; // 业务模型时间戳
    /**
     * Appending the user id gives each user a separate sync timestamp, e.g. "UiBizModelTimeStamp"
     * + "42" becomes "UiBizModelTimeStamp42".
     */
    private String uiBizModelSharePreKey;  // Map包装的time stamp的PreKey 用来保存到 SharedPreference


    private SQLiteMaster sqLiteMaster;

    /**
     * Filled lazily by getBizLogicModelBySQL and emptied by initData and clearData; the name and
     * code lookups scan it before querying the database.
     */
    private List<BizLogicModel> modelCache;

    private BizTaskGroup taskGroup;

    public BizLogicManager(SQLiteMaster dbMaster, String userUniqueId) {
        taskGroup = new BizTaskGroup();
        modelCache = new ArrayList<>();
        this.sqLiteMaster = dbMaster;

        uiBizModelSharePreKey = BIZ_MODEL_TIME_STAMP_KEY + userUniqueId;
    }

    @Override
    public void initData(InitDataInternalCallback handler) {
        try {
            // Progress jumps from 0 to 100 with nothing in between; progressReportFinished gets
            // null on success or the caught exception on failure.
            handler.progressReport(0f,"正在为您加载数据");

            initData();

            handler.progressReport(100f,"正在为您加载数据");
            handler.progressReportFinished(null);
        } catch (Exception ex) {
            handler.progressReportFinished(ex);
        }
    }

    private void initData() throws Exception {

        // Emptying the list first makes later lookups read the rows this sync is about to write,
        // rather than older cached models.
        modelCache.clear();

        // With no stored value, as on first run or after clearData, the request is sent with "0".
        String modelTimeStamp = Util.getValueByKeyFromSharePreference(uiBizModelSharePreKey, "0");

        Map<?, ?> map = BizLogicAPIRequest.INSTANCE.requestBizModel(taskGroup, modelTimeStamp).dataAsMap();

        // Rows are saved before the timestamp moves on, so if saving throws, the timestamp stays
        // where it was and the next sync asks from the same point again.
        saveModelToDb(map);

        //更新 sharedpreference
        //key: UiBizModelTimeStamp+id  value：timestamp
        String timeStamp = (String) map.get("servertimestamp");
        // An empty or absent server timestamp leaves the stored one unchanged.
        if (!TextUtils.isEmpty(timeStamp))
        {
            Util.saveToSharePreference(uiBizModelSharePreKey, timeStamp);
        }
    }

    private void saveModelToDb(Map data) throws Exception {

        // A missing "models" entry makes the loop throw inside the transaction, and that failure
        // reaches initData's handler.
        List models = (List) data.get("models");
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster master) throws Exception {
                for (Object model : models) {
                    // Entries that are not maps are skipped without error.
                    if (!(model instanceof Map)) {
                        continue;
                    }

                    Map modelMap = (Map) model;
                    Map dbData = new HashMap<>();

                    // Only these five string fields are copied, and a value that is not a String
                    // throws ClassCastException; insertOrReplace updates rows that already exist
                    // rather than duplicating them.
                    dbData.put("modellogiccode", (String) modelMap.get("modellogiccode"));
                    dbData.put("modelcode", (String) modelMap.get("modelcode"));
                    dbData.put("modellogicname", (String) modelMap.get("modellogicname"));
                    dbData.put("confjson", (String) modelMap.get("confjson"));
                    dbData.put("status", (String) modelMap.get("status"));

                    master.insertOrReplace("bizmodel", dbData);
                }
            }
        });
    }

    public void clearData() {
        Util.removeSharePreference(uiBizModelSharePreKey);
        modelCache.clear();

        // A failed delete is only printed, after the preference and the list have already been
        // cleared.
        try {
            sqLiteMaster.delete("bizmodel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getBizModelByLogicCode(String logicCode) {
        try {
            // Quotes are doubled so they stay inside the SQL literal, e.g. O'Neil becomes
            // 'O''Neil'; a null argument becomes the text "null". The result is the first row's
            // confjson, or null when no row matches or the query fails.
            String sql = "select confjson from bizmodel where modellogiccode = '"
                    + String.valueOf(logicCode).replace("'", "''") + "'";
            List<Map<String, Object>> result = sqLiteMaster.select(sql);
            if (result.size() > 0) {
                Map<String, Object> map = result.get(0);
                return SQLiteValue.INSTANCE.toString(map.get("confjson"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getBizModelByLogicName(String logicName) {
        try {
            // Same as getBizModelByLogicCode but matched on modellogicname; it never reads or
            // fills modelCache.
            String sql = "select confjson from bizmodel where modellogicname = '"
                    + String.valueOf(logicName).replace("'", "''") + "'";
            List<Map<String, Object>> result = sqLiteMaster.select(sql);
            if (result.size() > 0) {
                Map<String, Object> map = result.get(0);
                return SQLiteValue.INSTANCE.toString(map.get("confjson"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public BizLogicModel getBizLogicModelByName(String modelLogicName) {
        try {
            // Uses equals on the cached model's name, so a cached model whose name is null throws,
            // and that exception is caught below, giving null.
            for (BizLogicModel model : modelCache) {
                if (model.getModelLogicName().equals(modelLogicName)) {
                    return model;
                }
            }
            // 通过数据库获取数据，并放入列表
            String sql = "select modellogiccode, modelcode, modellogicname, confjson from bizmodel " +
                    "where modellogicname = '" + String.valueOf(modelLogicName).replace("'", "''") + "'";
            return getBizLogicModelBySQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public BizLogicModel getBizLogicModelByLogicCode(String modelLogicCode) {
        try {
            for (BizLogicModel model : modelCache) {
                if (model.getModelLogicCode().equals(modelLogicCode)) {
                    return model;
                }
            }
            // 通过数据库获取数据，并放入列表
            String sql = "select modellogiccode, modelcode, modellogicname, confjson from bizmodel " +
                    "where modellogiccode = '" + String.valueOf(modelLogicCode).replace("'", "''") + "'";
            return getBizLogicModelBySQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The row callback reads columns by position, so the select must list modellogiccode,
     * modelcode, modellogicname and confjson in that order to match the constructor. Only the
     * first row is cached and returned; null means no match.
     */
    private BizLogicModel getBizLogicModelBySQL(String sql) throws Exception{
        // 通过数据库获取数据，并放入列表
        List<BizLogicModel> models = new ArrayList<>();
        sqLiteMaster.select(sql, (res) -> {
            BizLogicModel model = new BizLogicModel(
                    res.getString(0),
                    res.getString(1),
                    res.getString(2),
                    res.getString(3));
            models.add(model);
        });
        if (models.size() > 0) {
            modelCache.add(models.get(0));
            return models.get(0);
        } else {
            return null;
        }
    }
}
