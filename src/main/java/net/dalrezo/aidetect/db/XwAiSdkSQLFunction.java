/*
 * Keeps business log rows in one SQLite table, bizlog, behind a helper that is created on first
 * use and shared by the whole process. Each static method first gets the writable database through
 * db(), so callers need no setup step or call order. queryAll returns the rows in id order as
 * BusinessLogInfo entries that carry their row id, and delete takes those ids to remove the rows.
 */
package net.dalrezo.aidetect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.dalrezo.aidetect.bean.BusinessLogInfo;

import java.util.ArrayList;
import java.util.List;

/** The AI SDK's business log, kept on the device until it is uploaded. */
public class XwAiSdkSQLFunction extends SQLiteOpenHelper {
    /**
     * Created by the first db() call and reused after that; db() is synchronized on the class, so
     * two first calls cannot create two helpers.
     */
    private static XwAiSdkSQLFunction helper;

    private XwAiSdkSQLFunction(Context context) {
        super(context, "xwaisdk.db", null, 1);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            // The helper holds the application context, not the caller's, so an Activity passed in
            // is not kept alive by this static field.
            helper = new XwAiSdkSQLFunction(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ORDER BY id in queryAll returns rows in the order they
        // were inserted.
        db.execSQL("CREATE TABLE bizlog (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, tag TEXT, category TEXT, message TEXT, payload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insert(Context context, String time, String tag, String category, String message, String payload) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("tag", tag);
        values.put("category", category);
        values.put("message", message);
        values.put("payload", payload);
        db(context).insert("bizlog", null, values);
    }

    public static List<BusinessLogInfo> queryAll(Context context) {
        List<BusinessLogInfo> list = new ArrayList<>();
        // The column indexes 0 to 5 read below follow this SELECT list's order, and
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db(context).rawQuery("SELECT id, time, tag, category, message, payload FROM bizlog ORDER BY id", null)) {
            while (c.moveToNext()) {
                list.add(new BusinessLogInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
            }
        }
        return list;
    }

    /** Deletes the rows whose ids are given. */
    public static void delete(Context context, Object[] ids) {
        for (Object id : ids) {
            // Each id is bound as its String.valueOf text. An id with no row deletes nothing, and
            // an empty array deletes nothing.
            db(context).delete("bizlog", "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
