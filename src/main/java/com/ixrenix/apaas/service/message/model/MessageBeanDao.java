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

/** DAO for table "MESSAGE_BEAN". */
public class MessageBeanDao extends AbstractDao<MessageBean, String> {
    public static final String TABLENAME = "MESSAGE_BEAN";

    public static class Properties {
        public final static Property Msgid = new Property(0, String.class, "msgid", true, "MSGID");
        public final static Property Msgtype = new Property(1, String.class, "msgtype", false, "MSGTYPE");
        public final static Property Msgsubtype = new Property(2, String.class, "msgsubtype", false, "MSGSUBTYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Jsondata = new Property(5, String.class, "jsondata", false, "JSONDATA");
        public final static Property Sendtime = new Property(6, long.class, "sendtime", false, "SENDTIME");
        public final static Property Isread = new Property(7, boolean.class, "isread", false, "ISREAD");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MESSAGE_BEAN\" (" +
                "\"MSGID\" TEXT PRIMARY KEY NOT NULL ,\"MSGTYPE\" TEXT,\"MSGSUBTYPE\" TEXT,\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT,\"JSONDATA\" TEXT,\"SENDTIME\" INTEGER NOT NULL ,\"ISREAD\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"");
    }

    private static void bind(DatabaseStatement stmt, MessageBean e) {
        stmt.clearBindings();
        if (e.getMsgid() != null) stmt.bindString(1, e.getMsgid());
        if (e.getMsgtype() != null) stmt.bindString(2, e.getMsgtype());
        if (e.getMsgsubtype() != null) stmt.bindString(3, e.getMsgsubtype());
        if (e.getTitle() != null) stmt.bindString(4, e.getTitle());
        if (e.getContent() != null) stmt.bindString(5, e.getContent());
        if (e.getJsondata() != null) stmt.bindString(6, e.getJsondata());
        stmt.bindLong(7, e.getSendtime());
        stmt.bindLong(8, e.getIsread() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        bind(stmt, entity);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        bind(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        MessageBean e = new MessageBean();
        readEntity(cursor, e, offset);
        return e;
    }

    @Override
    public void readEntity(Cursor c, MessageBean e, int offset) {
        e.setMsgid(c.isNull(offset) ? null : c.getString(offset));
        e.setMsgtype(c.isNull(offset + 1) ? null : c.getString(offset + 1));
        e.setMsgsubtype(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        e.setTitle(c.isNull(offset + 3) ? null : c.getString(offset + 3));
        e.setContent(c.isNull(offset + 4) ? null : c.getString(offset + 4));
        e.setJsondata(c.isNull(offset + 5) ? null : c.getString(offset + 5));
        e.setSendtime(c.getLong(offset + 6));
        e.setIsread(c.getShort(offset + 7) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(MessageBean entity, long rowId) {
        return entity.getMsgid();
    }

    @Override
    public String getKey(MessageBean entity) {
        return entity != null ? entity.getMsgid() : null;
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        return entity.getMsgid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
