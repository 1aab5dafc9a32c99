/*
 * Maps MessageUnreadBean rows to and from MESSAGE_UNREAD_BEAN for greenDAO, keyed by the message
 * type string. Both bindValues overloads share bind, and readEntity fills an entity from a cursor
 * starting at an offset. The Properties ordinals give the column positions that both sides rely
 * on. The static createTable and dropTable build or remove the table.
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

/** DAO for table "MESSAGE_UNREAD_BEAN". */
public class MessageUnreadBeanDao extends AbstractDao<MessageUnreadBean, String> {
    public static final String TABLENAME = "MESSAGE_UNREAD_BEAN";

    public static class Properties {
        public final static Property Msgtype = new Property(0, String.class, "msgtype", true, "MSGTYPE");
        /**
         * int.class makes the column INTEGER NOT NULL, so it is never read as null.
         */
        public final static Property Count = new Property(1, int.class, "count", false, "COUNT");
    }

    public MessageUnreadBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageUnreadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MESSAGE_UNREAD_BEAN\" (" +
                "\"MSGTYPE\" TEXT PRIMARY KEY NOT NULL ,\"COUNT\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_UNREAD_BEAN\"");
    }

    private static void bind(DatabaseStatement stmt, MessageUnreadBean e) {
        stmt.clearBindings();
        if (e.getMsgtype() != null) stmt.bindString(1, e.getMsgtype());
        // count is always bound, even at 0, because the primitive has no null form; only msgtype
        // can be left as the NULL that clearBindings set, which the NOT NULL key rejects.
        stmt.bindLong(2, e.getCount());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageUnreadBean entity) {
        bind(stmt, entity);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageUnreadBean entity) {
        bind(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public MessageUnreadBean readEntity(Cursor cursor, int offset) {
        MessageUnreadBean e = new MessageUnreadBean();
        readEntity(cursor, e, offset);
        return e;
    }

    @Override
    public void readEntity(Cursor c, MessageUnreadBean e, int offset) {
        e.setMsgtype(c.isNull(offset) ? null : c.getString(offset));
        // No isNull check is made here, because the column is NOT NULL and every stored row has a
        // count.
        e.setCount(c.getInt(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(MessageUnreadBean entity, long rowId) {
        // The message type is the key, so the rowId is not used and the key set before insert
        // stays.
        return entity.getMsgtype();
    }

    @Override
    public String getKey(MessageUnreadBean entity) {
        return entity != null ? entity.getMsgtype() : null;
    }

    @Override
    public boolean hasKey(MessageUnreadBean entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getMsgtype() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
