/*
 * Lists SQLite database files in one directory and runs table-name and SELECT queries against
 * them. The steps must run in order: initDatabaseInspector sets the context and root directory,
 * and then getDatabases fills the static name-to-path map. The table and query methods look
 * database names up in that map, so names from an earlier listing are needed. Each query opens its
 * database through DBOpenHelper, collects results as strings and closes it before returning.
 */
package com.ixrenix.databaseinspector;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseInspector {
    static DatabaseInspector inspector = new DatabaseInspector();
    String rootPath = "";
    /**
     * Static map from file name to full path; each findDatabases call rebuilds it, and the static
     * query methods read it.
     */
    static Map<String, String> dbList = new HashMap();

    public static DatabaseInspector getInstance() {
        return inspector;
    }

    public static String[] getDatabases() {
        return DatabaseInspector.getInstance().findDatabases();
    }

    /**
     * Must run before getDatabases, since findDatabases lists whatever rootPath holds.
     */
    public void initDatabaseInspector(Context ctx, String databasePath) {
        DBOpenHelper.setContext(ctx);
        setDirPath(databasePath);
    }

    void setDirPath(String path) {
        // Map the per-user data path onto the equivalent /data/data path
        if (path.startsWith("/data/user/0/")) {
            // For example, "/data/user/0/app/databases" becomes "/data/data/app/databases".
            rootPath = path.replaceFirst("/data/user/0/", "/data/data/");
        } else {
            rootPath = path;
        }
    }

    String[] findDatabases() {
        dbList.clear();
        File fileList = new File(rootPath);
        String[] dbList2 = fileList.list();
        // File.list returns null when the path is not a readable directory, so the listing is
        // treated as empty.
        if (dbList2 == null) {
            dbList2 = new String[0];
        }
        for (int i = 0; i < dbList2.length; i++) {
            String item = dbList2[i];
            // Drops rollback journals such as "app.db-journal"; every other file in the directory
            // is listed.
            if (item.contains("db-journal")) continue;
            dbList.put(item, rootPath + "/" + item);
        }
        List<String> dbList3 = new ArrayList<>();
        dbList3.addAll(dbList.keySet());
        // Sorting gives a stable alphabetical order, since HashMap key order is unspecified.
        Collections.sort(dbList3);
        return dbList3.toArray(new String[]{});
    }

    public static String[] getDatabaseTableNames(String dbName) {
        String dbPath = dbList.get(dbName);
        List<String> tableNames = new ArrayList<>();

        DBOpenHelper dbOpenHelper = new DBOpenHelper(dbPath);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // Skips the Android locale table so that only application tables are returned.
                if (tableName.equals("android_metadata")) continue;
                tableNames.add(tableName);
            }
        } catch (Exception exception) {
            // return whatever table names were collected before the failure
        }
        // Closing happens after the try, so it runs even when the query failed partway.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        return tableNames.toArray(new String[0]);
    }

    /**
     * The result map holds "colNames" and "data" arrays as built by runQuerySQL.
     */
    public static Map<String, Object> executeSQL(String dbName, String sqlStr) {
        // The statement is trimmed and otherwise runs as written. Only statements starting with
        // "select" (in any case) run; anything else returns an empty map.
        sqlStr = sqlStr.trim();
        if (sqlStr.toLowerCase().startsWith("select")) {
            return runQuerySQL(dbName, sqlStr);
        }
        return new HashMap();
    }

    /**
     * "data" is flattened row by row: with 2 columns and 3 rows it holds 6 values, and row r,
     * column c sits at index r*2+c.
     */
    private static Map<String, Object> runQuerySQL(String databaseName, String sqlStr) {
        String dbPath = dbList.get(databaseName);
        List<String> tmpResultList = new ArrayList<>();
        List<String> colNamesList = new ArrayList<>();
        DBOpenHelper dbOpenHelper = new DBOpenHelper(dbPath);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            // Copying into an ArrayList keeps the list growable; the fixed-size list from
            // Arrays.asList would reject the add in the catch block.
            colNamesList = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                for (String colName : colNamesList) {
                    tmpResultList.add(cursor.getString(cursor.getColumnIndex(colName)));
                }
            }
        } catch (Exception exception) {
            // An error appends an "errorMsg" column and its message. If the failure comes after
            // the columns were read, the result keeps the real column names and any rows already
            // collected.
            colNamesList.add("errorMsg");
            String errorMsg = exception.getMessage();
            tmpResultList.add(errorMsg);
        }
        if (cursor != null) cursor.close();
        if (db != null) db.close();

        Map<String, Object> result = new HashMap();
        result.put("colNames", colNamesList.toArray(new String[0]));
        result.put("data", tmpResultList.toArray(new String[0]));
        return result;
    }
}
