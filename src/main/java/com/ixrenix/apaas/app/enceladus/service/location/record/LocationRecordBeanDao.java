/*
 * Maps LocationRecordBean objects to rows of LOCATION_RECORD_BEAN and back. createTable and
 * dropTable manage the table, both bindValues overloads write the seventeen fields into statement
 * slots 1 to 17, and readEntity reads them back from a cursor starting at a column offset.
 * Property ordinals, slots minus one and cursor positions share one column order. A new or moved
 * column must therefore be changed in the property list, the CREATE statement, both bindValues
 * overloads and readEntity together.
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
 * DAO for table "LOCATION_RECORD_BEAN" (the greenDAO form of LocationRecordBean).
 */
public class LocationRecordBeanDao extends AbstractDao<LocationRecordBean, Long> {

    public static final String TABLENAME = "LOCATION_RECORD_BEAN";

    /**
     * Properties of entity LocationRecordBean. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the _id key; BIZ_ID and LAT_LNG_TYPE are the only other NOT NULL columns
         * because their fields are primitives, and every remaining column accepts NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BizId = new Property(1, long.class, "bizId", false, "BIZ_ID");
        public final static Property Mbcode = new Property(2, String.class, "mbcode", false, "MBCODE");
        public final static Property RecordTime = new Property(3, String.class, "recordTime", false, "RECORD_TIME");
        public final static Property RecordTimeInFormat = new Property(4, String.class, "recordTimeInFormat", false, "RECORD_TIME_IN_FORMAT");
        public final static Property Latitude = new Property(5, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(6, String.class, "longitude", false, "LONGITUDE");
        public final static Property Altitude = new Property(7, String.class, "altitude", false, "ALTITUDE");
        /**
         * Ordinal 8 maps to cursor position offset + 8 and to bind slot 9, the pattern every
         * property follows.
         */
        public final static Property LatLngType = new Property(8, int.class, "latLngType", false, "LAT_LNG_TYPE");
        public final static Property MAccuracy = new Property(9, String.class, "mAccuracy", false, "M_ACCURACY");
        public final static Property Speed = new Property(10, String.class, "speed", false, "SPEED");
        public final static Property Bearing = new Property(11, String.class, "bearing", false, "BEARING");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property Device = new Property(13, String.class, "device", false, "DEVICE");
        public final static Property Battery = new Property(14, String.class, "battery", false, "BATTERY");
        public final static Property Latlngexceptiontype = new Property(15, String.class, "latlngexceptiontype", false, "LATLNGEXCEPTIONTYPE");
        public final static Property HasUpload = new Property(16, String.class, "hasUpload", false, "HAS_UPLOAD");
    }

    /**
     * Constructor without a session; DaoSession uses the session-aware one below.
     */
    public LocationRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing when the table already exists; with false it
        // fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every text column is nullable, so HAS_UPLOAD can hold NULL even though the bean starts
        // it at "0".
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"BIZ_ID\" INTEGER NOT NULL," + //
                "\"MBCODE\" TEXT," + //
                "\"RECORD_TIME\" TEXT," + //
                "\"RECORD_TIME_IN_FORMAT\" TEXT," + //
                "\"LATITUDE\" TEXT," + //
                "\"LONGITUDE\" TEXT," + //
                "\"ALTITUDE\" TEXT," + //
                "\"LAT_LNG_TYPE\" INTEGER NOT NULL," + //
                "\"M_ACCURACY\" TEXT," + //
                "\"SPEED\" TEXT," + //
                "\"BEARING\" TEXT," + //
                "\"ADDRESS\" TEXT," + //
                "\"DEVICE\" TEXT," + //
                "\"BATTERY\" TEXT," + //
                "\"LATLNGEXCEPTIONTYPE\" TEXT," + //
                "\"HAS_UPLOAD\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists the statement fails when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_RECORD_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationRecordBean entity) {
        // The clear leaves all seventeen slots NULL; each null field below is skipped and so
        // stored as NULL, and no value from an earlier entity on a reused statement leaks in.
        stmt.clearBindings();
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id on insert and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // bizId is a primitive, so it is bound on every call, as 0 when never set.
        stmt.bindLong(2, entity.getBizId());
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(3, mbcode);
        }
        String recordTime = entity.getRecordTime();
        if (recordTime != null) {
            stmt.bindString(4, recordTime);
        }
        String recordTimeInFormat = entity.getRecordTimeInFormat();
        if (recordTimeInFormat != null) {
            stmt.bindString(5, recordTimeInFormat);
        }
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(6, latitude);
        }
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(7, longitude);
        }
        String altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindString(8, altitude);
        }
        // The int is widened to long for binding and read back with getInt.
        stmt.bindLong(9, entity.getLatLngType());
        String mAccuracy = entity.getMAccuracy();
        if (mAccuracy != null) {
            stmt.bindString(10, mAccuracy);
        }
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(11, speed);
        }
        String bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindString(12, bearing);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(14, device);
        }
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(15, battery);
        }
        String latlngexceptiontype = entity.getLatlngexceptiontype();
        if (latlngexceptiontype != null) {
            stmt.bindString(16, latlngexceptiontype);
        }
        // A bean that kept its default binds "0" here; only an explicit null leaves the slot NULL.
        String hasUpload = entity.getHasUpload();
        if (hasUpload != null) {
            stmt.bindString(17, hasUpload);
        }
    }

    /**
     * Same slot layout as the DatabaseStatement overload, for a raw Android statement; the two
     * must be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationRecordBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBizId());
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(3, mbcode);
        }
        String recordTime = entity.getRecordTime();
        if (recordTime != null) {
            stmt.bindString(4, recordTime);
        }
        String recordTimeInFormat = entity.getRecordTimeInFormat();
        if (recordTimeInFormat != null) {
            stmt.bindString(5, recordTimeInFormat);
        }
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(6, latitude);
        }
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(7, longitude);
        }
        String altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindString(8, altitude);
        }
        stmt.bindLong(9, entity.getLatLngType());
        String mAccuracy = entity.getMAccuracy();
        if (mAccuracy != null) {
            stmt.bindString(10, mAccuracy);
        }
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(11, speed);
        }
        String bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindString(12, bearing);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(14, device);
        }
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(15, battery);
        }
        String latlngexceptiontype = entity.getLatlngexceptiontype();
        if (latlngexceptiontype != null) {
            stmt.bindString(16, latlngexceptiontype);
        }
        String hasUpload = entity.getHasUpload();
        if (hasUpload != null) {
            stmt.bindString(17, hasUpload);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the entity's offset, for example column 0 when the cursor holds
        // just this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationRecordBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh bean and fills it through the overload below, so both read paths share
        // one mapping.
        LocationRecordBean entity = new LocationRecordBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationRecordBean entity, int offset) {
        // Positions are offset-relative: with offset 0 latitude comes from column 5, with offset 4
        // it comes from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // NOT NULL columns are read without a null check.
        entity.setBizId(cursor.getLong(offset + 1));
        entity.setMbcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecordTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecordTimeInFormat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAltitude(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLatLngType(cursor.getInt(offset + 8));
        entity.setMAccuracy(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSpeed(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBearing(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevice(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBattery(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLatlngexceptiontype(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // A stored NULL replaces the bean's default "0" with null.
        entity.setHasUpload(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationRecordBean entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationRecordBean entity) {
        // False for a bean that has not been inserted yet, since its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
