/*
 * Syncs page-navigation records from the server into the local pl_pagenavigation table and answers
 * navigation queries filtered by the current account's function codes. initData reads the per-user
 * stored server timestamp and passes it to the request. It upserts the returned records in one
 * transaction, then stores the home key and finally the new timestamp. Queries build SQL that
 * selects active client children of nodes matched by keypath, turn the rows into string maps, map
 * them to PageNavigationModel through Gson, and keep only nodes the account may see. clearData
 * resets both preferences and the table, so the next sync starts again from timestamp "0".
 */
package com.ixrenix.apaas.engine.persistence.pagenavigation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.sqlite.AssembleConditionKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageNavigationManager implements InitDataInterface {
    /**
     * Both preference keys get the user id appended in the constructor, so each user keeps
     * separate timestamp and home-key entries.
     */
    private static final String PAGE_NAV_TIME_STAMP_KEY = "PageNavTimeStamp";
    private static final String PAGE_NAV_HOME_KEY_KEY   = "PageNavHomeKey";

    private SQLiteMaster sqLiteMaster;
    private String       pageNavSharePreKey;
    private String       pageNavHomeKey;

    /**
     * Shared by every API request this manager makes.
     */
    BizTaskGroup taskGroup = new BizTaskGroup();

    public String homekey = "";

    public PageNavigationManager(SQLiteMaster sqLiteMaster, String userUniqueId) {
        this.sqLiteMaster = sqLiteMaster;
        this.pageNavSharePreKey = PAGE_NAV_TIME_STAMP_KEY + userUniqueId;
        this.pageNavHomeKey = PAGE_NAV_HOME_KEY_KEY + userUniqueId;
    }

    /**
     * Reports 0, runs the sync, reports 100 and finishes with null; any exception thrown on the
     * way is handed to progressReportFinished instead of propagating.
     */
    @Override
    public void initData(final InitDataInternalCallback callback) {
        try {
            callback.progressReport(0, "正在为您加载数据");
            initData();
            callback.progressReport(100, "正在为您加载数据");
            callback.progressReportFinished(null);
        } catch (Exception e) {
            callback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        // "0" is used on the first run and after clearData has removed the key.
        String servertimestamp = Util.getValueByKeyFromSharePreference(pageNavSharePreKey, "0");

        Map resultMap = PageNavigationAPIRequest.INSTANCE.requestPageNavigation(taskGroup, servertimestamp).dataAsMap();

        saveDataToDb((List)resultMap.get("records"));

        Object homeKey = resultMap.get("homekey");
        // A missing or non-String homekey is stored as "", which is also what getHomeKey returns
        // when nothing is stored.
        String saveHomekey = homeKey instanceof String ? (String) homeKey : "";
        Util.saveToSharePreference(pageNavHomeKey, saveHomekey);

        // The timestamp is written last, so if saving records or the home key throws, the old
        // timestamp stays and the next run repeats the same request.
        String newTimeStamp = (String)resultMap.get("servertimestamp");
        // A response without servertimestamp leaves the previous value in place.
        if (newTimeStamp != null) {
            Util.saveToSharePreference(pageNavSharePreKey, newTimeStamp);
        }
    }

    /**
     * Every record map is written with insertOrReplace inside a single execTransaction call.
     */
    private void saveDataToDb(final List<Map<String, Object>> data) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for(Map<String, Object> model: data) {
                    sqLiteMaster.insertOrReplace("pl_pagenavigation", model);
                }
            }
        });
    }

    /**
     * Preferences are removed before the table; a failed delete is only printed, so the timestamp
     * is already reset even if rows remain.
     */
    public void clearData() {
        Util.removeSharePreference(pageNavSharePreKey);
        Util.removeSharePreference(pageNavHomeKey);
        try {
            sqLiteMaster.delete("pl_pagenavigation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHomeKey() {
        return Util.getValueByKeyFromSharePreference(pageNavHomeKey, "");
    }

    /**
     * Runs a query and converts each row to String values; any non-String column value, such as a
     * numeric 3 or null, becomes "".
     */
    private List<Map<String, String>> execSql(String sql) throws Exception {
        List<Map<String, Object>> tableData = this.sqLiteMaster.select(sql);

        List<Map<String, String>> result = new ArrayList<>();

        for(Map<String, Object> rowData : tableData) {
            Map<String, String> newRowData = new HashMap<>();
            result.add(newRowData);
            Set<String> keySet = rowData.keySet();
            // Iterates over a copy of the key set taken with toArray.
            for (String key : keySet.toArray(new String[]{})) {
                newRowData.put(key, rowData.get(key) instanceof String ? (String)rowData.get(key) : "");
            }
        }
        return result;
    }

    /**
     * Both queries return children of every node whose keypath is in the list, limited to
     * localstatus '1', status '1' and clientcategory '2', sorted numerically by seq; the group
     * query takes category '2', the page query category '4'.
     */
    private String assembleSQL(String[] keypaths, boolean isGroup) {
        String inCondition = AssembleConditionKt.IN("keypath", keypaths);
        String groupSQL = String.format("SELECT * FROM pl_pagenavigation \n" +
                "WHERE localstatus = '1' AND status = '1' AND category = '2' AND clientcategory = '2' AND \n" +
                "parentid IN ( SELECT id FROM pl_pagenavigation where %s ) ORDER BY cast(seq as integer)",
                inCondition);

        String pageSQL = String.format("SELECT * FROM pl_pagenavigation \n" +
                "WHERE localstatus = '1' AND status = '1' AND category = '4' AND clientcategory = '2' AND \n" +
                "parentid IN ( SELECT id FROM pl_pagenavigation where %s ) ORDER BY cast(seq as integer)",
                inCondition);
        return isGroup ? groupSQL : pageSQL;
    }

    /**
     * Round-trips through JSON so Gson fills PageNavigationModel fields from the column names; a
     * null query yields an empty list.
     */
    private List<PageNavigationModel> createList(List<Map<String, String>> query) {
        List<PageNavigationModel> result;
        Gson gson = new Gson();
        if (query != null) {
            String jsonString = gson.toJson(query);
            result = gson.fromJson(jsonString, new TypeToken<List<PageNavigationModel>>(){}.getType());
        } else {
            result = new ArrayList<PageNavigationModel>();
        }
        return result;
    }

    /**
     * Builds cumulative dotted prefixes from the hierarchy, skipping empty parts: {"a", "", "b"}
     * gives "a." and "a.b.", so children of each level are returned together. Any exception is
     * printed and yields an empty list.
     */
    public List<PageNavigationModel> getNavigationNode(String[] keypathHierarchies, boolean isGroup) {
        try {
            String aggregateString = "";
            List<String> queryHierarchies = new ArrayList<>();
            for (String keypath : keypathHierarchies) {
                if (!TextUtils.isEmpty(keypath)) {
                    aggregateString += keypath + ".";
                    queryHierarchies.add(aggregateString);
                }
            }

            String sql = assembleSQL(queryHierarchies.toArray(new String[]{}),isGroup);
            List<Map<String, String>> query = execSql(sql);
            List<PageNavigationModel> queryResult = createList(query);
            List<PageNavigationModel> filterResult = new ArrayList<>();
            for (PageNavigationModel model : queryResult) {
                String functionCode = model.getFunctioncode();
                // In group mode a node without a function code is kept without checking
                // permissions; every other node needs its code in the account's list.
                if (TextUtils.isEmpty(functionCode) && isGroup) {
                    filterResult.add(model);
                    continue;
                }

                // The account is read for each node; if it is null, the call below throws and the
                // outer catch returns an empty list.
                AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();

                List<String> functionCodes = Arrays.asList(accountInfo.getFunctionCodes());
                if (functionCodes.contains(functionCode)) {
                    filterResult.add(model);
                }
            }
            return filterResult;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the category 2, 4 and 5 children of the node whose keypath equals the argument;
     * modules are kept only when isAuthorizedModule finds a visible descendant, pages only when
     * isAuthorizedPage passes.
     */
    public List<PageNavigationModel> getNavigationNode(String keypath) {
        try {
            String sql = assembleSQL(keypath);
            List<Map<String, String>> query = execSql(sql);
            List<PageNavigationModel> queryResult = createList(query);

            List<PageNavigationModel> result = new ArrayList<>();

            for (PageNavigationModel node : queryResult) {
                if ("2".equals(node.getCategory())) {
                    if (isAuthorizedModule(node)) {
                        result.add(node);
                    }
                } else {
                    if (isAuthorizedPage(node)) {
                        result.add(node);
                    }
                }
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private String assembleSQL(String keypath) {
        // escape single quotes so the keypath stays inside the SQL literal
        String escapedKeypath = keypath == null ? null : keypath.replace("'", "''");
        // A null keypath is formatted as the text null, so it matches only a row whose keypath is
        // literally that.
        return String.format("SELECT * FROM pl_pagenavigation \n" +
                        "WHERE localstatus = '1' AND status = '1' AND ( category = '4' OR category = '5' OR category = '2' ) AND clientcategory = '2' AND \n" +
                        "parentid IN ( SELECT id FROM pl_pagenavigation where keypath in ( '%s' )  ) ORDER BY cast(seq as integer)",
                escapedKeypath);
    }

    /**
     * Recurses through getNavigationNode, which calls back here for child modules, so depth
     * follows the tree and the parentid links must not form a cycle.
     */
    private boolean isAuthorizedModule(PageNavigationModel module) {
        if (!"2".equals(module.getCategory())) {
            return false;
        }

        List<PageNavigationModel> child = this.getNavigationNode(module.getKeypath());

        // A module with no visible children is hidden.
        if (child.size() == 0) {
            return false;
        }

        List<PageNavigationModel> result = new ArrayList<>();

        // The children were already filtered by getNavigationNode, so this loop checks them again
        // with the same rules.
        for (PageNavigationModel node : child) {
            if("2".equals(node.getCategory()) && isAuthorizedModule(node)) {
                result.add(node);
            }

            if( ("4".equals(node.getCategory()) || "5".equals(node.getCategory())) && isAuthorizedPage(node)) {
                result.add(node);
            }

        }

        return result.size() > 0;
    }

    /**
     * A page is visible only if it is category 4 or 5, an account is present and the account's
     * function codes contain the page's code.
     */
    private boolean isAuthorizedPage(PageNavigationModel page) {
        if (!"4".equals(page.getCategory()) && !"5".equals(page.getCategory())) {
            return false;
        }

        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if (accountInfo == null) {
            return false;
        }

        List<String> functionCodes = Arrays.asList(accountInfo.getFunctionCodes());

        return functionCodes.contains(page.getFunctioncode());
    }
}
