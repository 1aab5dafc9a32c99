/*
 * Maps LocationConfigBean objects to rows of LOCATION_CONFIG_BEAN and back. createTable and
 * dropTable manage the table, both bindValues overloads write the seven fields into statement
 * slots 1 to 7, and readEntity reads them back from a cursor at a given column offset. Property
 * ordinals, bind slots minus one and cursor positions follow one column order; changing it in only
 * one place would store or read values in the wrong columns.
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
 * DAO for table "LOCATION_CONFIG_BEAN" (the greenDAO form of LocationConfigBean).
 */
public class LocationConfigBeanDao extends AbstractDao<LocationConfigBean, Long> {

    public static final String TABLENAME = "LOCATION_CONFIG_BEAN";

    /**
     * Properties of entity LocationConfigBean. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the _id key column; among the rest only GENERATE_TIME is NOT NULL, because
         * it is the only primitive field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property GenerateTime = new Property(2, long.class, "generateTime", false, "GENERATE_TIME");
        public final static Property Period = new Property(3, String.class, "period", false, "PERIOD");
        public final static Property StartTime = new Property(4, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, String.class, "endTime", false, "END_TIME");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
    }

    public LocationConfigBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationConfigBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing on a database that already has the table;
        // with false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_CONFIG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"USER_ID\" TEXT," + //
                "\"GENERATE_TIME\" INTEGER NOT NULL," + //
                "\"PERIOD\" TEXT," + //
                "\"START_TIME\" TEXT," + //
                "\"END_TIME\" TEXT," + //
                "\"VERSION\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists the statement fails when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_CONFIG_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationConfigBean entity) {
        // Slots not bound below stay NULL after the clear, which is how null fields are stored;
        // without it a reused statement could keep a string from the previous entity.
        stmt.clearBindings();
        // With a null id the key slot stays NULL, so SQLite assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // Bound on every call because the field is a primitive; a bean that never had it set
        // stores 0.
        stmt.bindLong(3, entity.getGenerateTime());
        String period = entity.getPeriod();
        if (period != null) {
            stmt.bindString(4, period);
        }
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(5, startTime);
        }
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(6, endTime);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for a raw Android statement; keep both in step when
     * columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationConfigBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getGenerateTime());
        String period = entity.getPeriod();
        if (period != null) {
            stmt.bindString(4, period);
        }
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(5, startTime);
        }
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(6, endTime);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the entity's offset, for example column 0 when the cursor holds
        // just this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationConfigBean readEntity(Cursor cursor, int offset) {
        // Fills a new bean through the overload below, so both read paths share one column
        // mapping.
        LocationConfigBean entity = new LocationConfigBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationConfigBean entity, int offset) {
        // Each string column is null-checked so a stored NULL becomes a null field; with offset 3,
        // for example, the user id comes from cursor column 4.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGenerateTime(cursor.getLong(offset + 2));
        entity.setPeriod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationConfigBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationConfigBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationConfigBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
