/*
 * Maps MessageTimeBean rows to and from the MESSAGE_TIME_BEAN table for greenDAO, keyed by the
 * user id string. Both bindValues overloads send writes through bind. Reads go through readEntity
 * at a cursor offset, with column 0 as the key and column 1 as the time. createTable and dropTable
 * are static so schema code can call them before any DAO exists.
 */
package com.ixrenix.apaas.service.message.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.sendqueue.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "MESSAGE_TIME_BEAN". */
public class MessageTimeBeanDao extends AbstractDao<MessageTimeBean, String> {
    public static final String TABLENAME = "MESSAGE_TIME_BEAN";

    public static class Properties {
        /**
         * The ordinals 0 and 1 are the cursor offsets that readEntity and readKey use, and the
         * bind indexes minus one; true marks Userid as the key.
         */
        public final static Property Userid = new Property(0, String.class, "userid", true, "USERID");
        public final static Property Lastgettime = new Property(1, String.class, "lastgettime", false, "LASTGETTIME");
    }

    public MessageTimeBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageTimeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MESSAGE_TIME_BEAN\" (" +
                "\"USERID\" TEXT PRIMARY KEY NOT NULL ,\"LASTGETTIME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_TIME_BEAN\"");
    }

    private static void bind(DatabaseStatement stmt, MessageTimeBean e) {
        // clearBindings resets every parameter to NULL, so a field skipped below stays NULL
        // instead of keeping a value from the statement's previous use; a null userid then meets
        // the NOT NULL primary key and the write fails.
        stmt.clearBindings();
        if (e.getUserid() != null) stmt.bindString(1, e.getUserid());
        if (e.getLastgettime() != null) stmt.bindString(2, e.getLastgettime());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageTimeBean entity) {
        bind(stmt, entity);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageTimeBean entity) {
        bind(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public MessageTimeBean readEntity(Cursor cursor, int offset) {
        MessageTimeBean e = new MessageTimeBean();
        readEntity(cursor, e, offset);
        return e;
    }

    @Override
    public void readEntity(Cursor c, MessageTimeBean e, int offset) {
        e.setUserid(c.isNull(offset) ? null : c.getString(offset));
        e.setLastgettime(c.isNull(offset + 1) ? null : c.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(MessageTimeBean entity, long rowId) {
        // The key is the user id itself, so the SQLite rowId is not used.
        return entity.getUserid();
    }

    @Override
    public String getKey(MessageTimeBean entity) {
        return entity != null ? entity.getUserid() : null;
    }

    @Override
    public boolean hasKey(MessageTimeBean entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null entity.
        return entity.getUserid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
