/*
 * Maps SendQueueBean to the SEND_QUEUE_BEAN table for greenDAO, keyed by the String queueid. Each
 * Property's ordinal is that field's cursor column offset, and binding uses the ordinal plus one
 * because statement parameters start at 1. createTable and dropTable manage the schema, and the
 * bindValues pair writes an entity into an insert or update statement. The readKey and readEntity
 * methods rebuild keys and entities from a query row.
 */
package com.ixrenix.apaas.sendqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SEND_QUEUE_BEAN".
*/

public class SendQueueBeanDao extends AbstractDao<SendQueueBean, String> {

    public static final String TABLENAME = "SEND_QUEUE_BEAN";

    /**
     * Properties of entity SendQueueBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must match the column order in createTable and the offsets read in
         * readEntity; reordering one without the others mixes up fields.
         */
        public final static Property Queueid = new Property(0, String.class, "queueid", true, "QUEUEID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Sendtime = new Property(3, long.class, "sendtime", false, "SENDTIME");
        public final static Property SendSuccessTime = new Property(4, long.class, "sendSuccessTime", false, "SEND_SUCCESS_TIME");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Priority = new Property(6, long.class, "priority", false, "PRIORITY");
        public final static Property ModelClazz = new Property(7, String.class, "modelClazz", false, "MODEL_CLAZZ");
    }


    public SendQueueBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SendQueueBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; the migration helper passes
        // true when it calls this by reflection.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become NOT NULL INTEGER columns, while String fields allow NULL except
        // the key.
        db.execSQL("CREATE TABLE " + constraint + "\"SEND_QUEUE_BEAN\" (" + //
                "\"QUEUEID\" TEXT PRIMARY KEY NOT NULL ," + // 0: queueid
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"SENDTIME\" INTEGER NOT NULL ," + // 3: sendtime
                "\"SEND_SUCCESS_TIME\" INTEGER NOT NULL ," + // 4: sendSuccessTime
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"PRIORITY\" INTEGER NOT NULL ," + // 6: priority
                "\"MODEL_CLAZZ\" TEXT);"); // 7: modelClazz
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEND_QUEUE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SendQueueBean entity) {
        // Clearing first matters because statements are reused: a null String field is skipped,
        // and the cleared slot makes it bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String queueid = entity.getQueueid();
        if (queueid != null) {
            stmt.bindString(1, queueid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Primitive fields are always bound, so their NOT NULL columns always get a value; status
        // is an int widened to long.
        stmt.bindLong(4, entity.getSendtime());
        stmt.bindLong(5, entity.getSendSuccessTime());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getPriority());
 
        String modelClazz = entity.getModelClazz();
        if (modelClazz != null) {
            stmt.bindString(8, modelClazz);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SendQueueBean entity) {
        // Same binding as the Database overload above, for a raw Android SQLiteStatement.
        stmt.clearBindings();
 
        String queueid = entity.getQueueid();
        if (queueid != null) {
            stmt.bindString(1, queueid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getSendtime());
        stmt.bindLong(5, entity.getSendSuccessTime());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getPriority());
 
        String modelClazz = entity.getModelClazz();
        if (modelClazz != null) {
            stmt.bindString(8, modelClazz);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so offset + 0 is queueid.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SendQueueBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which is non-zero when the row
        // also holds other tables' columns; with offset 4, for example, title is read from column
        // 5.
        SendQueueBean entity = new SendQueueBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // queueid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getLong(offset + 3), // sendtime
            cursor.getLong(offset + 4), // sendSuccessTime
            cursor.getInt(offset + 5), // status
            cursor.getLong(offset + 6), // priority
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // modelClazz
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SendQueueBean entity, int offset) {
        entity.setQueueid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendtime(cursor.getLong(offset + 3));
        entity.setSendSuccessTime(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getLong(offset + 6));
        entity.setModelClazz(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SendQueueBean entity, long rowId) {
        // The key is the caller-set queueid, not the SQLite row id, so rowId is ignored and the
        // entity's own id is returned.
        return entity.getQueueid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SendQueueBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getQueueid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SendQueueBean entity) {
        // An entity with a null queueid counts as having no key, and inserting it fails because
        // QUEUEID is declared NOT NULL.
        return entity.getQueueid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
