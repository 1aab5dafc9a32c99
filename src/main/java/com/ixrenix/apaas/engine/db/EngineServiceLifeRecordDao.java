/*
 * Maps EngineServiceLifeRecord objects to rows of ENGINE_SERVICE_LIFE_RECORD and back. Columns
 * follow the order in Properties. Writes bind entity fields to positions 1 to 7, and reads pull
 * them from offset plus 0 to 6; both must stay in step with the CREATE statement. The _id column
 * is an autoincrement key that SQLite fills on insert and that is copied back to the entity. time
 * and mark are primitive and NOT NULL, so they are written and read without null checks.
 */
package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ENGINE_SERVICE_LIFE_RECORD" (the greenDAO form of EngineServiceLifeRecord).
 */
public class EngineServiceLifeRecordDao extends AbstractDao<EngineServiceLifeRecord, Long> {

    public static final String TABLENAME = "ENGINE_SERVICE_LIFE_RECORD";

    /**
     * Properties of entity EngineServiceLifeRecord. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, key flag and column name; Id is the
         * only one flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        /**
         * A primitive long backs a NOT NULL column, so a record with time 0 stores 0, never NULL.
         */
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property State = new Property(3, String.class, "state", false, "STATE");
        public final static Property Device = new Property(4, String.class, "device", false, "DEVICE");
        public final static Property Battery = new Property(5, String.class, "battery", false, "BATTERY");
        public final static Property Mark = new Property(6, int.class, "mark", false, "MARK");
    }

    public EngineServiceLifeRecordDao(DaoConfig config) {
        super(config);
    }

    public EngineServiceLifeRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched; otherwise CREATE fails when
        // the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENGINE_SERVICE_LIFE_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"MBCODE\" TEXT," + //
                "\"TIME\" INTEGER NOT NULL," + //
                "\"STATE\" TEXT," + //
                "\"DEVICE\" TEXT," + //
                "\"BATTERY\" TEXT," + //
                "\"MARK\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENGINE_SERVICE_LIFE_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EngineServiceLifeRecord entity) {
        // Clearing first matters because statements are reused. A null field then leaves its
        // position unbound, which SQLite stores as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so on insert AUTOINCREMENT assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
        // time and mark are always bound, even when they are zero.
        stmt.bindLong(3, entity.getTime());
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(5, device);
        }
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(6, battery);
        }
        stmt.bindLong(7, entity.getMark());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EngineServiceLifeRecord entity) {
        // Same binding as the overload above, for the plain Android statement type; the two must
        // change together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
        stmt.bindLong(3, entity.getTime());
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(5, device);
        }
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(6, battery);
        }
        stmt.bindLong(7, entity.getMark());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from the first column of this entity's slice, for callers that need
        // no full entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EngineServiceLifeRecord readEntity(Cursor cursor, int offset) {
        EngineServiceLifeRecord entity = new EngineServiceLifeRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EngineServiceLifeRecord entity, int offset) {
        // offset is where this entity's columns start in the cursor row, so a joined query can
        // read it from the middle. With offset 3, for example, mbcode comes from column 4 and mark
        // from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMbcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No null check: the column is NOT NULL, so a value is always present.
        entity.setTime(cursor.getLong(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBattery(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMark(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(EngineServiceLifeRecord entity, long rowId) {
        // Copies the rowid that SQLite assigned back into the entity, so a later update or delete
        // of the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EngineServiceLifeRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EngineServiceLifeRecord entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates, which match rows by id.
        return true;
    }
}
