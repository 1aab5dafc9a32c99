/*
 * Loads offline object data when the per-user stored timestamp is missing or from a different day,
 * and wraps a SQLiteMaster with SQL, row and table helpers. initData reads the timestamp from
 * shared preferences, asks isNeedInitOrUpdate to compare its date with today's true-time date,
 * runs initOfflineData with progress reporting, and then saves a fresh timestamp. clearData
 * removes that timestamp and drops the listed object tables and their same-named views. Each batch
 * write method runs its per-item work inside one execTransaction call on the shared SQLiteMaster.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;
import com.ixrenix.apaas.utils.sqlite.ModifyTableType;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteTableKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;
import com.ixrenix.apaas.utils.sqlite.SQLiteViewKt;
import com.ixrenix.apaas.utils.sqlite.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDataManager implements InitDataInterface {

    /**
     * Prefix combined with the user id in the constructor, so each user keeps a separate timestamp
     * entry.
     */
    private static final String OFFLINE_OBJECT_TIMESTAMP_KEY = "OfflineObjectTimeStamp";
    /**
     * Object code excluded by clearData's select, so its list row and table are never dropped
     * there.
     */
    static final String plRegionCode = "829602839767532631";

    BizTaskGroup taskGroup = new BizTaskGroup();

    SQLiteMaster sqLiteMaster;
    /**
     * Shared-preference key read by initData and isNeedUpdate, written after a successful load and
     * removed by clearData.
     */
    String offlineObjectSharePreKey;

    public OfflineDataManager(SQLiteMaster sqLiteMaster, String userUniqueId) {
        this.sqLiteMaster = sqLiteMaster;
        offlineObjectSharePreKey = OFFLINE_OBJECT_TIMESTAMP_KEY + userUniqueId;
    }

    /**
     * Reports progress and completion through the callback instead of returning a result. The
     * tracing span is attached to the thread for the whole call and detached in finally.
     */
    @Override
    public void initData(InitDataInternalCallback callback) {
        // makeThreadLocalSpan may return null, so every use of the span is guarded.
        SpanProbe spanProbe = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE, "initData");
        if (spanProbe != null) {
            SpanProbeKt.pushThreadLocal(spanProbe);
        }
        try {
            //1:获取共享对象模块主表截止时间戳
            String timestamp = Util.getValueByKeyFromSharePreference(offlineObjectSharePreKey, "0");
            callback.progressReport(0f, "正在为您加载数据");
            boolean isNeedInitOrUpdate = isNeedInitOrUpdate(timestamp);
            if (spanProbe != null) {
                spanProbe.setAttribute("isNeedInitOrUpdate", isNeedInitOrUpdate);
            }
            if (isNeedInitOrUpdate) {
                OfflineDataManagerKt.initOfflineData(this, (position, total) -> {
                    callback.progressReport(100f * (1f / (total * 2)), "正在为您加载数据");
                    // Completion is signalled from inside the progress callback once position
                    // reaches total, not after initOfflineData returns.
                    if (position >= total) {
                        callback.progressReportFinished(null);
                    }
                    // The lambda must return a value for the function type it implements, so it
                    // returns null.
                    return null;
                });

                //初始化完成后更新时间戳
                Util.saveToSharePreference(offlineObjectSharePreKey, TrueTimeService.getTrueTime());
            } else {
                //当天已初始化，直接完成
                callback.progressReport(100f, "正在为您加载数据");
                callback.progressReportFinished(null);
            }
        } catch (Exception e) {
            // Any failure, including one from initOfflineData, is passed to the callback instead
            // of thrown. The timestamp save is skipped then, so the next call loads again.
            callback.progressReportFinished(e);
        } finally {
            // Popping before end keeps the thread-local stack balanced even when an exception was
            // caught.
            if (spanProbe != null) {
                SpanProbeKt.popThreadLocal(spanProbe);
                spanProbe.end();
            }
        }
    }

    /**
     * Returns true for a null, empty or "0" timestamp. Otherwise it formats both the stored
     * timestamp and the current true time as yMd dates and compares them. For example, a timestamp
     * stored yesterday gives different dates and so true, while one stored earlier today gives
     * false.
     */
    private boolean isNeedInitOrUpdate(String timestamp) {
        if (timestamp == null || timestamp.equals("") || timestamp.equals("0")) {
            return true;
        }
        String storedDate;
        try {
            String trueTime = TrueTimeService.getTrueTime();
            String currentDate = DateUtilKt.formatTimestamp(trueTime, DateFormat.yMd);
            storedDate = DateUtilKt.formatTimestamp(timestamp, DateFormat.yMd);
            return !storedDate.equals(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Like initData's check, a missing timestamp always needs an update. In addition, when the
     * last logged-in enterprise has offlinebgload set, it returns false even if the stored date is
     * old.
     */
    public boolean isNeedUpdate() {
        //1:获取共享对象模块主表截止时间戳
        String timestamp = Util.getValueByKeyFromSharePreference(offlineObjectSharePreKey, "0");
        if (TextUtils.isEmpty(timestamp) || timestamp.equals("0")) {
            //如果读不到时间戳，则初始化
            return true;
        }
        LastLoginEntHistory lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo();
        if (lastLoginEntInfo != null && lastLoginEntInfo.offlinebgload) {
            return false;
        }

        if (isNeedInitOrUpdate(timestamp)) {
            return true;
        }
        return false;
    }

    /**
     * The timestamp is removed first, so the next initData reloads even if the drops below fail.
     * Object tables come from offlineobjectlist, and only views whose name equals one of those
     * table names are dropped. Errors are printed, not thrown.
     */
    public void clearData() {
        Util.removeSharePreference(offlineObjectSharePreKey);
        try {
            String sql = "select objectcode, tablename from offlineobjectlist where objectcode <> '%s'";
            String execSQL = String.format(sql, plRegionCode);
            final List<Pair<String, String>> objectTables = new ArrayList<>();
            this.sqLiteMaster.select(execSQL, new SQLiteMaster.SelectCallback() {
                @Override
                public void currentRow(Cursor cursor) throws Exception {
                    String objCode = cursor.getString(0);
                    String tableName = cursor.getString(1);
                    objectTables.add(new Pair<>(objCode, tableName));
                }
            });
            // With no listed objects there is nothing to drop, but the timestamp is already gone.
            if (objectTables.size() <= 0) {
                return;
            }
            final List<Map<String, Object>> views = SQLiteViewKt.listViews(sqLiteMaster, null);
            // Iterating a copy lets non-matching views be removed from views without disturbing
            // the loop.
            for (Map<String, Object> view : new ArrayList<>(views)) {
                boolean isRemove = false;
                for (Pair<String, String> pair : objectTables) {
                    if (view.get("name").equals(pair.second)) {
                        isRemove = true;
                        break;
                    }
                }
                if (!isRemove) {
                    views.remove(view);
                }
            }
            // Views are dropped before their tables, and the list rows and tables go in the same
            // transaction.
            this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
                @Override
                public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                    for (Map<String, Object> view : views) {
                        SQLiteViewKt.dropView(OfflineDataManager.this.sqLiteMaster, SQLiteValue.INSTANCE.toString(view.get("name")));
                    }

                    for (Pair<String, String> objectTable : objectTables) {
                        // Each object's row in offlineobjectlist is deleted before its table is
                        // dropped.
                        OfflineDataManager.this.sqLiteMaster.delete("offlineobjectlist", String.format("objectcode = '%s'", objectTable.first));
                        OfflineDataManager.this.sqLiteMaster.dropTable(objectTable.second);
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns one HashMap per selected row in select order. Every column value is turned into a
     * string by SQLiteValue.toString.
     */
    public List<Map<String, String>> execSelectSQL(String sql) throws Exception {
        List<Map<String, Object>> datas = this.sqLiteMaster.select(sql);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            Map<String, String> row = new HashMap<>();
            rows.add(row);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                row.put(entry.getKey(), SQLiteValue.INSTANCE.toString(entry.getValue()));
            }
        }
        return rows;
    }

    public void execSQL(String sql) throws Exception {
        this.sqLiteMaster.execSQL(sql);
    }

    /**
     * All statements run in one transaction on the shared SQLiteMaster, executed in list order.
     */
    public void execSQLs(final List<String> sqls) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (String sql : sqls) {
                    OfflineDataManager.this.sqLiteMaster.execSQL(sql);
                }
            }
        });
    }

    public void insertOrReplaceObject(String tableName, Map<String, String> data) throws Exception {
        this.sqLiteMaster.insertOrReplace(tableName, data);
    }

    /**
     * Keys are table names and values are column-to-value rows, so each call writes at most one
     * row per table.
     */
    public void insertOrReplaceObjects(final Map<String, Map<String, String>> datas) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map.Entry entry : datas.entrySet()) {
                    insertOrReplaceObject((String) entry.getKey(), (Map) entry.getValue());
                }
            }
        });
    }

    public void insertObject(String tableName, Map<String, String> data) throws Exception {
        this.sqLiteMaster.insert(tableName, data);
    }

    /**
     * Same shape as insertOrReplaceObjects, but uses plain insert for each table's row.
     */
    public void insertObjects(final Map<String, Map<String, String>> datas) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map.Entry entry : datas.entrySet()) {
                    insertObject((String) entry.getKey(), (Map) entry.getValue());
                }
            }
        });
    }

    /**
     * Builds the WHERE condition from primary-key columns whose value in datas is non-empty. For
     * example, with key column id and datas {id:"7", name:"x"}, the condition is {id:"7"} and both
     * columns are written. If no key value is present, an exception names the table.
     */
    public void updateObject(String tableName, Map<String, String> datas) throws Exception {
        List<TableColumn> columns = SQLiteTableKt.getTableColumnsInfo(this.sqLiteMaster, tableName);
        Map<String, String> condition = new HashMap<>();
        for (TableColumn column : columns) {
            if (column.isPrimaryKey()) {
                String value = datas.get(column.getName());
                if (!TextUtils.isEmpty(value)) {
                    condition.put(column.getName(), value);
                }
            }
        }
        if (condition.isEmpty()) {
            throw new Exception("update 表 " + tableName + " 主键为空");
        }
        this.sqLiteMaster.update(tableName, datas, condition);
    }

    /**
     * Each entry updates one table's row through updateObject, so a missing key value in any entry
     * throws out of the transaction.
     */
    public void updateObjects(final Map<String, Map<String, String>> datas) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map.Entry entry : datas.entrySet()) {
                    updateObject((String) entry.getKey(), (Map) entry.getValue());
                }
            }
        });
    }

    /**
     * Each map in condition is a separate delete on the same table.
     */
    public void deleteObjects(final String tableName, final List<Map<String, String>> condition) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map<String, String> where : condition) {
                    OfflineDataManager.this.sqLiteMaster.delete(tableName, where);
                }
            }
        });
    }

    /**
     * Keys are table names and each value is the delete condition for that table.
     */
    public void deleteObjects(final Map<String, Map<String, String>> datas) throws Exception {
        this.sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map.Entry entry : datas.entrySet()) {
                    OfflineDataManager.this.sqLiteMaster.delete((String) entry.getKey(), (Map) entry.getValue());
                }
            }
        });
    }

    /**
     * An error yields an empty list, which callers see the same as a table without columns.
     */
    public List<TableColumn> getColumnsInfo(String tableName) {
        try {
            return SQLiteTableKt.getTableColumnsInfo(sqLiteMaster, tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * An error is reported as false, the same as a missing table.
     */
    public boolean isTableExist(String tableName) {
        try {
            return SQLiteTableKt.isTableExist(this.sqLiteMaster, tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns modifyTable's result for a CREATE, or false if it throws.
     */
    public boolean createTable(String tableName, TableColumn[] columns) {
        try {
            return SQLiteTableKt.modifyTable(sqLiteMaster, tableName, columns, ModifyTableType.CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
