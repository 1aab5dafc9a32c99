/*
 * Maps PageCacheTable objects to rows of PAGE_CACHE_TABLE and back. Unlike the other two engine
 * tables, the key is a text ID that the caller sets before inserting; SQLite assigns nothing.
 * Write positions 1 to 6 and read offsets 0 to 5 follow the Properties order and the CREATE
 * statement. Every column is a string that is checked for null before binding and read back as
 * null from a NULL cell.
 */
package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.pagecache.PageCacheTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAGE_CACHE_TABLE" (the greenDAO form of PageCacheTable).
 */
public class PageCacheTableDao extends AbstractDao<PageCacheTable, String> {

    public static final String TABLENAME = "PAGE_CACHE_TABLE";

    /**
     * Properties of entity PageCacheTable. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Id is the key property; its column is named ID rather than _id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property PageCode = new Property(1, String.class, "pageCode", false, "PAGE_CODE");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property KeyPath = new Property(3, String.class, "keyPath", false, "KEY_PATH");
        public final static Property Trigger = new Property(4, String.class, "trigger", false, "TRIGGER");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
    }

    public PageCacheTableDao(DaoConfig config) {
        super(config);
    }

    public PageCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each identifier is quoted, so KEY and TRIGGER, which are SQL keywords, are read as
        // column names.
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + //
                "\"PAGE_CODE\" TEXT," + //
                "\"KEY\" TEXT," + //
                "\"KEY_PATH\" TEXT," + //
                "\"TRIGGER\" TEXT," + //
                "\"VALUE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_CACHE_TABLE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageCacheTable entity) {
        // Clearing first means a null field leaves its position unbound, so it is stored as NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        // There is no rowid fallback here: an unbound id is NULL, and the NOT NULL key rejects the
        // insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
        String pageCode = entity.getPageCode();
        if (pageCode != null) {
            stmt.bindString(2, pageCode);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
        String keyPath = entity.getKeyPath();
        if (keyPath != null) {
            stmt.bindString(4, keyPath);
        }
        String trigger = entity.getTrigger();
        if (trigger != null) {
            stmt.bindString(5, trigger);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PageCacheTable entity) {
        // Same binding as the overload above, for the plain Android statement type; the two must
        // change together.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String pageCode = entity.getPageCode();
        if (pageCode != null) {
            stmt.bindString(2, pageCode);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
        String keyPath = entity.getKeyPath();
        if (keyPath != null) {
            stmt.bindString(4, keyPath);
        }
        String trigger = entity.getTrigger();
        if (trigger != null) {
            stmt.bindString(5, trigger);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string from the first column of this entity's slice of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PageCacheTable readEntity(Cursor cursor, int offset) {
        PageCacheTable entity = new PageCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PageCacheTable entity, int offset) {
        // Reads columns offset to offset + 5 in Properties order; with offset 0, for example,
        // value comes from column 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPageCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKeyPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrigger(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(PageCacheTable entity, long rowId) {
        // The rowid that SQLite returns is not used: the string id set before insert is already
        // the key, so the entity is left unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(PageCacheTable entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PageCacheTable entity) {
        // True only once the caller has set the id, since insert never fills it in.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates, which match rows by the string id.
        return true;
    }
}
