package com.ixrenix.databaseinspector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one of the app's database files for the inspector, read-only, so that inspecting never
 * changes a database or its version.
 */
class DBOpenHelper {
    private static Context context;
    private final String dbPath;

    static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    DBOpenHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * A plain name is looked up among the app's databases; a path is opened as it is.
     */
    SQLiteDatabase getReadableDatabase() {
        String path = dbPath.startsWith("/") || context == null ? dbPath : context.getDatabasePath(dbPath).getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }
}
