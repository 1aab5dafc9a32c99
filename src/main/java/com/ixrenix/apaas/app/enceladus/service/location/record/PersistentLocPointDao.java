/*
 * The greenDAO mapping between PersistentLocPoint and the SQLite table PERSISTENT_LOC_POINT.
 * AbstractDao calls these overrides to bind an entity's fields to its insert and update
 * statements, to rebuild entities from cursor rows, and to read or set the key. The column order
 * appears in four places that must agree: the Properties ordinals, the CREATE TABLE column list,
 * the 1-based bind indexes and the 0-based cursor offsets. For example, LATITUDE is ordinal 4,
 * bind index 5 and cursor column offset + 4. The key is the nullable Long id stored in _id.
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
 * DAO for table "PERSISTENT_LOC_POINT" (the greenDAO form of PersistentLocPoint).
 */
public class PersistentLocPointDao extends AbstractDao<PersistentLocPoint, Long> {

    /**
     * The same name is also written literally into the SQL of createTable and dropTable, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "PERSISTENT_LOC_POINT";

    /**
     * Properties of entity PersistentLocPoint. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and it maps to the column "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property LocTime = new Property(2, long.class, "locTime", false, "LOC_TIME");
        public final static Property LocTimeInFormat = new Property(3, String.class, "locTimeInFormat", false, "LOC_TIME_IN_FORMAT");
        public final static Property Latitude = new Property(4, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, double.class, "longitude", false, "LONGITUDE");
        public final static Property Altitude = new Property(6, double.class, "altitude", false, "ALTITUDE");
        public final static Property Accuracy = new Property(7, float.class, "accuracy", false, "ACCURACY");
        public final static Property Speed = new Property(8, float.class, "speed", false, "SPEED");
        public final static Property Bearing = new Property(9, float.class, "bearing", false, "BEARING");
        public final static Property LocType = new Property(10, int.class, "locType", false, "LOC_TYPE");
        public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property Exception = new Property(12, String.class, "exception", false, "EXCEPTION");
    }

    public PersistentLocPointDao(DaoConfig config) {
        super(config);
    }

    public PersistentLocPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the call can be repeated on an existing database. Without it, a second
        // CREATE fails because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields become NOT NULL columns, while the Long and String fields stay
        // nullable. AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSISTENT_LOC_POINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"USER_ID\" TEXT," + //
                "\"LOC_TIME\" INTEGER NOT NULL," + //
                "\"LOC_TIME_IN_FORMAT\" TEXT," + //
                "\"LATITUDE\" REAL NOT NULL," + //
                "\"LONGITUDE\" REAL NOT NULL," + //
                "\"ALTITUDE\" REAL NOT NULL," + //
                "\"ACCURACY\" REAL NOT NULL," + //
                "\"SPEED\" REAL NOT NULL," + //
                "\"BEARING\" REAL NOT NULL," + //
                "\"LOC_TYPE\" INTEGER NOT NULL," + //
                "\"ADDRESS\" TEXT," + //
                "\"EXCEPTION\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSISTENT_LOC_POINT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersistentLocPoint entity) {
        // Statements are reused between entities, and a null field skips its bind. Without
        // clearing, that slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, which lets SQLite pick the next row id on insert.
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        // Primitive fields are bound unconditionally, including a locTime of -1.
        stmt.bindLong(3, entity.getLocTime());
        String locTimeInFormat = entity.getLocTimeInFormat();
        if (locTimeInFormat != null) {
            stmt.bindString(4, locTimeInFormat);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getAltitude());
        // The float values are widened to double for the REAL columns.
        stmt.bindDouble(8, entity.getAccuracy());
        stmt.bindDouble(9, entity.getSpeed());
        stmt.bindDouble(10, entity.getBearing());
        stmt.bindLong(11, entity.getLocType());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }
        String exception = entity.getException();
        if (exception != null) {
            stmt.bindString(13, exception);
        }
    }

    /**
     * This is the same binding for the platform SQLiteStatement. The two overloads must be kept
     * identical, or rows written through one path would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersistentLocPoint entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getLocTime());
        String locTimeInFormat = entity.getLocTimeInFormat();
        if (locTimeInFormat != null) {
            stmt.bindString(4, locTimeInFormat);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindDouble(7, entity.getAltitude());
        stmt.bindDouble(8, entity.getAccuracy());
        stmt.bindDouble(9, entity.getSpeed());
        stmt.bindDouble(10, entity.getBearing());
        stmt.bindLong(11, entity.getLocType());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }
        String exception = entity.getException();
        if (exception != null) {
            stmt.bindString(13, exception);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity begins in the cursor row. For a plain query it is
        // 0, so the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PersistentLocPoint readEntity(Cursor cursor, int offset) {
        PersistentLocPoint entity = new PersistentLocPoint();
        // Filling the new entity through the three-argument overload keeps a single column mapping
        // for both read paths.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersistentLocPoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // NOT NULL columns are read without an isNull check. A nullable column read this way would
        // turn NULL into 0.
        entity.setLocTime(cursor.getLong(offset + 2));
        entity.setLocTimeInFormat(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.getDouble(offset + 5));
        entity.setAltitude(cursor.getDouble(offset + 6));
        // REAL values are narrowed back to float here, matching the widening done in bindValues.
        entity.setAccuracy(cursor.getFloat(offset + 7));
        entity.setSpeed(cursor.getFloat(offset + 8));
        entity.setBearing(cursor.getFloat(offset + 9));
        entity.setLocType(cursor.getInt(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setException(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(PersistentLocPoint entity, long rowId) {
        // Writing the new row id into the entity lets later updates and deletes of this same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PersistentLocPoint entity) {
        // Returns null for a null entity. hasKey, below, instead needs a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PersistentLocPoint entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this table may be updated in place, not only inserted or deleted.
        return true;
    }
}
