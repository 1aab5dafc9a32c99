/*
 * Sets up the SQLite schema for four location entities and hands out sessions over it.
 * createAllTables and dropAllTables call each DAO's table statement in one fixed order. The
 * constructors register the four DAO classes so their configs fill daoConfigMap, and newSession
 * passes that map to a DaoSession. OpenHelper creates the tables when the database file is first
 * created, and DevOpenHelper answers a version change by dropping and recreating them.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the location-record greenDAO schema (version 1, "persistentServiceRecord.db"): creates
 * the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it on an existing database makes the helper call
     * onUpgrade with the old and new numbers.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LocationConfigBeanDao.createTable(db, ifNotExists);
        LocationRecordBeanDao.createTable(db, ifNotExists);
        PersistentLocPointDao.createTable(db, ifNotExists);
        LbsUploadDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LocationConfigBeanDao.dropTable(db, ifExists);
        LocationRecordBeanDao.dropTable(db, ifExists);
        PersistentLocPointDao.dropTable(db, ifExists);
        LbsUploadDataDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw Android database in greenDAO's StandardDatabase so both constructors end in
     * the same registration path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LocationConfigBeanDao.class);
        registerDaoClass(LocationRecordBeanDao.class);
        registerDaoClass(PersistentLocPointDao.class);
        registerDaoClass(LbsUploadDataDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session an entity loaded twice by the same
     * key can come back as the same object.
     */
    public DaoSession newSession() {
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
            // Drops with IF EXISTS so a missing table does not stop the upgrade, then onCreate
            // recreates all four tables empty; every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
