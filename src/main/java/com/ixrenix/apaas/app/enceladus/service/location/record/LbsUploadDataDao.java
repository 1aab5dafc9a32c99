/*
 * Maps LbsUploadData objects to rows of LBS_UPLOAD_DATA and back. createTable and dropTable manage
 * the table, both bindValues overloads write an entity's fields into statement slots 1 to 5 in
 * column order, and readEntity reads them back from a cursor starting at a given column offset.
 * Property ordinals, bind slots minus one and cursor positions follow the same column order, so a
 * column added or moved must be changed in all three places.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LBS_UPLOAD_DATA" (the greenDAO form of LbsUploadData).
 */
public class LbsUploadDataDao extends AbstractDao<LbsUploadData, Long> {

    public static final String TABLENAME = "LBS_UPLOAD_DATA";

    /**
     * Properties of entity LbsUploadData. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * The key column is _id, the SQLite row id, so a row inserted without an id gets one
         * assigned by the database.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        public final static Property GenerateTime = new Property(2, long.class, "generateTime", false, "GENERATE_TIME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(4, boolean.class, "status", false, "STATUS");
    }

    public LbsUploadDataDao(DaoConfig config) {
        super(config);
    }

    public LbsUploadDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LBS_UPLOAD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"MBCODE\" TEXT," + //
                "\"GENERATE_TIME\" INTEGER NOT NULL," + //
                "\"CONTENT\" TEXT," + //
                "\"STATUS\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LBS_UPLOAD_DATA\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LbsUploadData entity) {
        // Clearing first leaves every slot NULL, so a null id or string skipped below is stored as
        // NULL rather than a value left from an earlier entity on the same reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
        // Primitive fields are bound on every call, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getGenerateTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getStatus() ? 1L : 0L);
    }

    /**
     * Same binding as the overload above, for a raw Android statement; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LbsUploadData entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
        stmt.bindLong(3, entity.getGenerateTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getStatus() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LbsUploadData readEntity(Cursor cursor, int offset) {
        LbsUploadData entity = new LbsUploadData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LbsUploadData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMbcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGenerateTime(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any non-zero value reads as true; the column is NOT NULL, so no null check is needed.
        entity.setStatus(cursor.getShort(offset + 4) != 0);
    }

    /**
     * Copies the row id SQLite assigned into the entity so it can later be updated or deleted by
     * key.
     */
    @Override
    protected final Long updateKeyAfterInsert(LbsUploadData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LbsUploadData entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Reports whether the entity already carries a row id, which is false for one not yet
     * inserted.
     */
    @Override
    public boolean hasKey(LbsUploadData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
