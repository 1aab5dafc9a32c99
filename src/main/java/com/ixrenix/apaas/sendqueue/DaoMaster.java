package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoiceTenantHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistoryDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the shared schema (send queue, messages, login history), used for "UserInfo.db" and
 * the per-user "sendqueue-&lt;id&gt;.db".
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        SendQueueBeanDao.createTable(db, ifNotExists);
        MessageBeanDao.createTable(db, ifNotExists);
        MessageTimeBeanDao.createTable(db, ifNotExists);
        MessageUnreadBeanDao.createTable(db, ifNotExists);
        ChoicePositionHistoryDao.createTable(db, ifNotExists);
        ChoiceTenantHistoryDao.createTable(db, ifNotExists);
        LastLoginEntHistoryDao.createTable(db, ifNotExists);
        LastLoginInfoHistoryDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        SendQueueBeanDao.dropTable(db, ifExists);
        MessageBeanDao.dropTable(db, ifExists);
        MessageTimeBeanDao.dropTable(db, ifExists);
        MessageUnreadBeanDao.dropTable(db, ifExists);
        ChoicePositionHistoryDao.dropTable(db, ifExists);
        ChoiceTenantHistoryDao.dropTable(db, ifExists);
        LastLoginEntHistoryDao.dropTable(db, ifExists);
        LastLoginInfoHistoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SendQueueBeanDao.class);
        registerDaoClass(MessageBeanDao.class);
        registerDaoClass(MessageTimeBeanDao.class);
        registerDaoClass(MessageUnreadBeanDao.class);
        registerDaoClass(ChoicePositionHistoryDao.class);
        registerDaoClass(ChoiceTenantHistoryDao.class);
        registerDaoClass(LastLoginEntHistoryDao.class);
        registerDaoClass(LastLoginInfoHistoryDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables when the database is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops and re-creates all tables on an upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
