/*
 * Sets up a one-table schema for greenDAO. The constructor registers AppStateMonitorDao so its
 * config is in daoConfigMap, newSession hands that map to a DaoSession, and OpenHelper makes the
 * table on a fresh database.
 */
package com.ixrenix.quarora.daemon.location.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of the base-data schema ("BaseData.db"): the app state records. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes the platform call onUpgrade, which
     * BaseDataDBOpenHelper handles for databases it opens.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AppStateMonitorDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AppStateMonitorDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppStateMonitorDao.class);
    }

    /**
     * The Session scope keeps one object per row id within the session, so loading the same row
     * twice returns the same instance.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables when the database is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs only when the database has no schema yet, so a plain CREATE TABLE without IF NOT
         * EXISTS is enough here.
         */
        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
