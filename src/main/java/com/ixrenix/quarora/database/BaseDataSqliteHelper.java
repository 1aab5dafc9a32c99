/*
 * Keeps one process-wide helper that opens a SQLite database through BaseDataDBOpenHelper and
 * builds a GreenDao session on it. The session hands out the AppStateMonitor DAO, and the open
 * helper gives raw readable and writable handles. Both getInstance overloads create the instance
 * lazily with double-checked locking on the class. The constructor opens the writable database at
 * once because the DaoMaster needs it.
 */
package com.ixrenix.quarora.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao;
import com.ixrenix.quarora.daemon.location.model.DaoMaster;
import com.ixrenix.quarora.daemon.location.model.DaoSession;

public class BaseDataSqliteHelper {
    private static String dataDBName="BaseData.db";//数据库名称
    /**
     * Volatile is what makes the double-checked locking in getInstance work: another thread sees
     * either null or a fully constructed helper.
     */
    private static volatile BaseDataSqliteHelper instance;

    private BaseDataDBOpenHelper openHelper;
    private DaoSession daoSession;
    private BaseDataSqliteHelper(Context context) {
        // The application context is taken so that this long-lived singleton does not keep the
        // caller's Activity alive.
        openHelper=new BaseDataDBOpenHelper(context.getApplicationContext(),dataDBName,null);
        //数据库Session
        DaoMaster DaoMaster=new DaoMaster(getWritableDB());
        daoSession=DaoMaster.newSession();
    }



    public static BaseDataSqliteHelper getInstance(Context context, String dbName) {

        // A different dbName only enters the lock. Once an instance exists, the inner null check
        // skips creation, so the first name used wins and the existing helper is returned.
        if (instance == null ||  !dbName.equals(dataDBName))
            synchronized (BaseDataSqliteHelper.class) {
                if (instance == null) {
                    dataDBName = dbName;
                    instance = new BaseDataSqliteHelper(context);
                }
            }
        return instance;
    }

    public static BaseDataSqliteHelper getInstance(Context context) {
        if (instance == null)
            synchronized (BaseDataSqliteHelper.class) {
                if (instance == null) {
                    instance = new BaseDataSqliteHelper(context);
                }
            }
        return instance;
    }

    /**
     * 初始化GreenDao
     */
    public static void initGreenDaoBaseData(Context context){
        BaseDataSqliteHelper.getInstance(context);
    }


    public SQLiteDatabase getReableDB() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDB() {
        return openHelper.getWritableDatabase();
    }

    /**
     * App状态监控Dao
     */
    public AppStateMonitorDao getAppStateMonitorDao() {
        return daoSession.getAppStateMonitorDao();
    }
}
