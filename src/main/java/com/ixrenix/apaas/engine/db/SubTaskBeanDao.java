/*
 * Maps SubTaskBean objects to rows of SUB_TASK_BEAN and back. The _id column is an autoincrement
 * key that SQLite fills when the entity's id is null, and updateKeyAfterInsert writes it back to
 * the object. All other columns, including CREATED_TIME, are nullable text. Each one is
 * null-checked before binding and read back as null from a NULL cell. Binding positions 1 to 5 and
 * cursor offsets 0 to 4 follow the Properties order and the CREATE statement, so a column added in
 * one place must be added in all of them.
 */
package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.service.sdb.SubTaskBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUB_TASK_BEAN" (the greenDAO form of SubTaskBean).
 */
public class SubTaskBeanDao extends AbstractDao<SubTaskBean, Long> {

    public static final String TABLENAME = "SUB_TASK_BEAN";

    /**
     * Properties of entity SubTaskBean. Each ordinal is the column's position.
     */
    public static class Properties {
        /**
         * Id is the only key property and maps to the _id column; the other columns take
         * upper-case names built from the field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskName = new Property(1, String.class, "taskName", false, "TASK_NAME");
        public final static Property TaskClass = new Property(2, String.class, "taskClass", false, "TASK_CLASS");
        public final static Property TaskDesciption = new Property(3, String.class, "taskDesciption", false, "TASK_DESCIPTION");
        /**
         * createdTime is stored as text, so SQL compares and sorts it as a string, not as a
         * number.
         */
        public final static Property CreatedTime = new Property(4, String.class, "createdTime", false, "CREATED_TIME");
    }

    public SubTaskBeanDao(DaoConfig config) {
        super(config);
    }

    public SubTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // onCreate passes false for a new file; true leaves an existing table untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUB_TASK_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"TASK_NAME\" TEXT," + //
                "\"TASK_CLASS\" TEXT," + //
                "\"TASK_DESCIPTION\" TEXT," + //
                "\"CREATED_TIME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUB_TASK_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubTaskBean entity) {
        // Clearing first means a null field leaves its position unbound, so it is stored as NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so on insert AUTOINCREMENT assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(2, taskName);
        }
        String taskClass = entity.getTaskClass();
        if (taskClass != null) {
            stmt.bindString(3, taskClass);
        }
        String taskDesciption = entity.getTaskDesciption();
        if (taskDesciption != null) {
            stmt.bindString(4, taskDesciption);
        }
        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(5, createdTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubTaskBean entity) {
        // Same binding as the overload above, for the plain Android statement type; the two must
        // change together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(2, taskName);
        }
        String taskClass = entity.getTaskClass();
        if (taskClass != null) {
            stmt.bindString(3, taskClass);
        }
        String taskDesciption = entity.getTaskDesciption();
        if (taskDesciption != null) {
            stmt.bindString(4, taskDesciption);
        }
        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(5, createdTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from the first column of this entity's slice, for callers that need
        // no full entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubTaskBean readEntity(Cursor cursor, int offset) {
        SubTaskBean entity = new SubTaskBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubTaskBean entity, int offset) {
        // offset is where this entity's columns start in the row. With offset 5, for example,
        // taskName is read from column 6 and createdTime from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskClass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskDesciption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubTaskBean entity, long rowId) {
        // Copies the rowid that SQLite assigned back into the entity, so a later update or delete
        // of the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubTaskBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SubTaskBean entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates, which match rows by id.
        return true;
    }
}
