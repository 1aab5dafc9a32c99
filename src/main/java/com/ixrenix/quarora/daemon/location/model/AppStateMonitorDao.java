/*
 * Maps AppStateMonitor objects to rows of one SQLite table for greenDAO. The column order set by
 * Properties is the order that bind writes and readEntity reads, and the primary key is the
 * AUTOINCREMENT "_id" column. Both bindValues overloads go through the one bind method, and an
 * insert without an id gets the new row id written back to the entity.
 */
package com.ixrenix.quarora.daemon.location.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "APP_STATE_MONITOR". */
public class AppStateMonitorDao extends AbstractDao<AppStateMonitor, Long> {
    public static final String TABLENAME = "APP_STATE_MONITOR";

    /**
     * Each ordinal is the column's index in the table and its offset from the cursor start in
     * readEntity, so a new column must go into createTable, bind and readEntity at the same place.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property Timestamp = new Property(3, String.class, "timestamp", false, "TIMESTAMP");
    }

    public AppStateMonitorDao(DaoConfig config) {
        super(config);
    }

    public AppStateMonitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"APP_STATE_MONITOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"MBCODE\" TEXT,\"STATE\" TEXT,\"TIMESTAMP\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_STATE_MONITOR\"");
    }

    /**
     * Statement parameters are 1-based, so the column with ordinal n binds at n+1. Clearing first
     * makes a null field go in as NULL rather than a value left over from the previous entity
     * bound on the same statement.
     */
    private static void bind(DatabaseStatement stmt, AppStateMonitor e) {
        stmt.clearBindings();
        if (e.getId() != null) stmt.bindLong(1, e.getId());
        if (e.getMbcode() != null) stmt.bindString(2, e.getMbcode());
        if (e.getState() != null) stmt.bindString(3, e.getState());
        if (e.getTimestamp() != null) stmt.bindString(4, e.getTimestamp());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppStateMonitor entity) {
        bind(stmt, entity);
    }

    /**
     * Wraps the platform statement so both overloads share one binding routine.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppStateMonitor entity) {
        bind(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AppStateMonitor readEntity(Cursor cursor, int offset) {
        AppStateMonitor e = new AppStateMonitor();
        readEntity(cursor, e, offset);
        return e;
    }

    /**
     * Columns are read at offset plus ordinal, so a row read inside a wider cursor still lands in
     * the right fields; a NULL column gives a null field.
     */
    @Override
    public void readEntity(Cursor c, AppStateMonitor e, int offset) {
        e.setId(c.isNull(offset) ? null : c.getLong(offset));
        e.setMbcode(c.isNull(offset + 1) ? null : c.getString(offset + 1));
        e.setState(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        e.setTimestamp(c.isNull(offset + 3) ? null : c.getString(offset + 3));
    }

    /**
     * With a null id the insert leaves "_id" to SQLite, and the new row id is stored on the entity
     * so later updates and deletes find it.
     */
    @Override
    protected final Long updateKeyAfterInsert(AppStateMonitor entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppStateMonitor entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppStateMonitor entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
