/*
 * Ties the three engine tables (sub tasks, service life records and page drafts) to one database
 * at schema version 1. The constructor registers each DAO class so that its config lands in
 * daoConfigMap. newSession hands that map to each DaoSession it builds, and each session then
 * clones the configs. OpenHelper creates the tables when the file is new. DevOpenHelper meets any
 * version change by dropping and recreating every table, so stored rows are lost on upgrade.
 */
package com.ixrenix.apaas.engine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the engine's greenDAO schema (version 1): creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails on a table that already exists.
        SubTaskBeanDao.createTable(db, ifNotExists);
        EngineServiceLifeRecordDao.createTable(db, ifNotExists);
        PageCacheTableDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        SubTaskBeanDao.dropTable(db, ifExists);
        EngineServiceLifeRecordDao.dropTable(db, ifExists);
        PageCacheTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO left unregistered has no config in daoConfigMap, and DaoSession's get(...).clone()
        // would then throw on the null.
        registerDaoClass(SubTaskBeanDao.class);
        registerDaoClass(EngineServiceLifeRecordDao.class);
        registerDaoClass(PageCacheTableDao.class);
    }

    public DaoSession newSession() {
        // Session scope: loading the same key twice within one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop pass over a table that the old file lacks.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
