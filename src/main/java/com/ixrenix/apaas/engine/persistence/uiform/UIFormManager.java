/*
 * Keeps a user's UI form protocols in step with the server, fetching only changes since a
 * timestamp stored per user in shared preferences. Each protocol with status "1" is written as a
 * JSON file in the user's store directory and indexed in the SQLite table pageindex; status "3"
 * deletes the file and, on a background thread, the index row. The in-memory maps cache
 * title-to-pagecode and pagecode-to-PageIndex lookups and are emptied whenever data is reloaded or
 * cleared.
 */
package com.ixrenix.apaas.engine.persistence.uiform;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.sqlite.AssembleConditionKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public class UIFormManager implements InitDataInterface {
    /**
     * Status values compared against the protocol's status after String.valueOf; any other value,
     * including a missing status read as "null", leaves the page untouched.
     */
    private static final String STATUS_CREATE = "1";
    private static final String STATUS_DELETE = "3";
    private static final String UI_PROTOCOL_TIMESTAMP_KEY = "UiTimeStamp";
    private String TAG = UIFormManager.class.getSimpleName();
    private String userUniqueId;
    private String uiFormSharePreKey;
    private BizTaskGroup taskGroup = new BizTaskGroup();
    private SQLiteMaster sqLiteMaster;
    /**
     * Keyed by title; only non-empty pagecodes are stored.
     */
    private Map<String, String> pageCache = new HashMap<>();
    /**
     * Keyed by pagecode; holds only lookups that found a row.
     */
    private Map<String, PageIndex> pageIndexs = new HashMap<>(); //缓存页面的信息

    public UIFormManager(SQLiteMaster sqLiteMaster, String userUniqueId)  {
        this.userUniqueId = userUniqueId;
        // The user id is appended so each user keeps their own sync timestamp.
        this.uiFormSharePreKey = UI_PROTOCOL_TIMESTAMP_KEY + userUniqueId;
        this.sqLiteMaster = sqLiteMaster;
    }


    /**
     * Exceptions from the request or the file and database writes are handed to
     * progressReportFinished rather than thrown.
     */
    @Override
    public void initData(InitDataInternalCallback callback) {
        try {
            callback.progressReport(0, "正在为您加载数据");
            initData();
            callback.progressReport(100, "正在为您加载数据");
            callback.progressReportFinished(null);
        }
        catch (Exception e) {
            callback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        // Caches are cleared first so lookups after a sync read the updated pageindex rather than
        // stale entries.
        pageCache.clear();
        pageIndexs.clear();
        // With no saved value the request is made with "0".
        String timestamp = Util.getValueByKeyFromSharePreference(this.uiFormSharePreKey, "0");
        Map<String, ?> uiFormAPIModel = UIFormAPIRequest.INSTANCE.requestUiForm(taskGroup, timestamp).dataAsMap();
        saveUiFilesToInternal((List)uiFormAPIModel.get("protocols"));
        String newServerTimestamp = (String)uiFormAPIModel.get("servertimestamp");
        // The timestamp is stored only after files and index rows were saved, so a failure earlier
        // leaves the old timestamp and the next sync asks for the same changes again.
        if (newServerTimestamp != null) {
            Util.saveToSharePreference(this.uiFormSharePreKey, newServerTimestamp);
        }
    }

    private void saveUiFilesToInternal(List protocols) throws Exception {
        String uiFormStorePath = StorePathKt.uiFormStorePath(this.userUniqueId);
        List pageForCreate = new ArrayList();
        List<String> pageInfoForDelete = new ArrayList<>();

        for (Object protoItem : protocols) {
            Map protoMap = (Map)protoItem;
            String protocol = (String)protoMap.get("protocol");
            String pagetype = String.valueOf(protoMap.get("pagetype"));
            String ref = (String)protoMap.get("ref");
            String title = (String)protoMap.get("title");
            String pagecode = (String)protoMap.get("pagecode");
            String status = String.valueOf(protoMap.get("status"));

            // Pagetype "1000" always maps to the shared pagecode "uiflycode"; writing it back into
            // protoMap makes savePageInfoModel index the same code the file is named after.
            if (!TextUtils.isEmpty(pagetype) && pagetype.equals("1000")) {
                //通用指尖表单
                pagecode = "uiflycode";
                protoMap.put("pagecode", "uiflycode");
            }

            String fileName = FilePathUtilKt.appendFileExt(pagecode,"json");
            String filePath = FilePathUtilKt.appendPathComponet(uiFormStorePath, fileName);
            // Entries whose pagecode would place the file outside the store directory, such as one
            // containing "../", are skipped entirely: no file, no index row.
            if (!isInsideDir(uiFormStorePath, filePath)) {
                continue;
            }

            if (status.equals(STATUS_CREATE)) {
                pageForCreate.add(protoMap);
                FileUtil.writeFile(filePath, protocol);
            } else if (status.equals(STATUS_DELETE)) {
                pageInfoForDelete.add(pagecode);
                FileUtil.deleteFile(filePath);
            }
        }

        // Index rows for created pages are written synchronously in one transaction; deletions are
        // handed to another thread and may finish after this method returns.
        savePageInfoModel(pageForCreate);
        deletePageInfoByCode(pageInfoForDelete);
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check.
     */
    private static boolean isInsideDir(String baseDir, String filePath) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator stops a sibling such as "/files/ui2/a.json" from matching a base
        // of "/files/ui".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private void savePageInfoModel(List protocols) throws Exception {
        // Returns before opening a transaction when no page was created.
        if (protocols.isEmpty()) return;

        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Object item : protocols) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("pagetype", String.valueOf(((Map<String, Object>) item).get("pagetype")));
                    row.put("ref", (String) ((Map<String, Object>) item).get("ref"));
                    row.put("title", (String) ((Map<String, Object>) item).get("title"));
                    row.put("pagecode", (String) ((Map<String, Object>) item).get("pagecode"));
                    row.put("status", String.valueOf(((Map<String, Object>) item).get("status")));

                    // An existing row for the same pagecode is replaced, so the new title and
                    // pagetype take its place.
                    sqLiteMaster.insertOrReplace("pageindex", row);
                }

            }
        });

    }

    /*
    根据title获取pagecode
     */
    public String getPageCode(final String title) {
        // A cached empty string is treated as a miss, so only found pagecodes short-circuit.
        String cachePagecode = pageCache.get(title);
        if (!TextUtils.isEmpty(cachePagecode)) {
            return cachePagecode;
        }

        // 转义单引号，避免拼接SQL出错
        String sql = "select pagecode from pageindex where title = '" + String.valueOf(title).replace("'", "''") + "'";
        try {
            List<Map<String, Object>> selectAction = sqLiteMaster.select(sql);
            if (selectAction.size() > 0) {
                String pagecode = SQLiteValue.INSTANCE.toString(selectAction.get(0).get("pagecode"));
                pageCache.put(title, pagecode);
                return pagecode;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // No matching row, or a failed query, yields "" and nothing is cached, so the next call
        // queries again.
        return "";
    }

    /**
     * Returns null when no row exists or the query fails; a found PageIndex stays cached until the
     * next sync or clearData.
     */
    public PageIndex getPageIndex(String pagecode) {
        PageIndex pageIndex = pageIndexs.get(pagecode);
        if (pageIndex != null) {
            return pageIndex;
        }

        // 转义单引号，避免拼接SQL出错
        String sql = "select title, pagetype from pageindex where pagecode = '" + String.valueOf(pagecode).replace("'", "''") + "'";
        try {
            List<Map<String, Object>> selectAction = sqLiteMaster.select(sql);
            if (selectAction.size() > 0) {
                String title = SQLiteValue.INSTANCE.toString(selectAction.get(0).get("title"));
                String pagetype = SQLiteValue.INSTANCE.toString(selectAction.get(0).get("pagetype"));
                PageIndex index = new PageIndex(title, pagecode, pagetype);
                pageIndexs.put(pagecode, index);
                return index;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void deletePageInfoByCode(List<String> pageInfoForDelete) {
        if (pageInfoForDelete.isEmpty()) return;

        Dispatcher.Companion.thread(new Function0<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                try {
                    // Removes all listed pagecodes in one statement built with an IN condition;
                    // failures are only printed.
                    sqLiteMaster.delete("pageindex", AssembleConditionKt.IN("pagecode", pageInfoForDelete.toArray()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }


    public void clearData() {
        this.pageCache.clear();
        this.pageIndexs.clear();
        // Removing the stored timestamp makes the next sync start from "0" again.
        Util.removeSharePreference(this.uiFormSharePreKey);
        // Deletes the uiprotocols directory under the app files directory for this user.
        FileUtil.deleteDir(FilePathUtilKt.appendPathComponets(FilePathUtilKt.appFilesDirPath(), userUniqueId, "uiprotocols"));
    }

    /*
    刷新并缓存UI表单
     */
    public void refreshUIForm() throws Exception {
        // Runs the same sync as initData but without progress reports; exceptions reach the
        // caller.
        initData();
    }
}
