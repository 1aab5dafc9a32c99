/*
 * Maps ChoiceTenantHistory objects to rows of a SQLite table keyed by a text ID, for the greenDAO
 * framework. createTable and dropTable manage the schema. The AbstractDao base class calls the
 * bindValues overloads to fill insert and update statements, and calls readEntity and readKey to
 * turn cursor rows back into objects. Column position is the contract that ties these together:
 * the Properties ordinals, the CREATE TABLE column order, the 1-based bind indices and the cursor
 * offsets must all line up.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.sendqueue.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHOICE_TENANT_HISTORY".
*/
public class ChoiceTenantHistoryDao extends AbstractDao<ChoiceTenantHistory, String> {

    /**
     * The SQL in createTable and dropTable repeats this name as a literal, so renaming the table
     * means changing those strings as well.
     */
    public static final String TABLENAME = "CHOICE_TENANT_HISTORY";

    /**
     * Properties of entity ChoiceTenantHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (the true argument), and the ordinals 0
         * to 4 equal the column offsets read back in readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AccountCode = new Property(1, String.class, "accountCode", false, "ACCOUNT_CODE");
        public final static Property ChoiceTenantCode = new Property(2, String.class, "choiceTenantCode", false, "CHOICE_TENANT_CODE");
        public final static Property ChoiceProductVersionCode = new Property(3, String.class, "choiceProductVersionCode", false, "CHOICE_PRODUCT_VERSION_CODE");
        /**
         * UpdateTime uses primitive long and maps to INTEGER NOT NULL, so neither the entity nor
         * the table can hold a null for it.
         */
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public ChoiceTenantHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public ChoiceTenantHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing; with false,
        // SQLite raises an error because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHOICE_TENANT_HISTORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT_CODE\" TEXT," + // 1: accountCode
                "\"CHOICE_TENANT_CODE\" TEXT," + // 2: choiceTenantCode
                "\"CHOICE_PRODUCT_VERSION_CODE\" TEXT," + // 3: choiceProductVersionCode
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHOICE_TENANT_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChoiceTenantHistory entity) {
        // The statement is reused across rows, and null fields are skipped below, so clearing
        // first makes a skipped parameter read as NULL. For example, if the previous row bound
        // accountCode "x" and this entity's accountCode is null, parameter 2 would otherwise still
        // carry "x".
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String accountCode = entity.getAccountCode();
        if (accountCode != null) {
            stmt.bindString(2, accountCode);
        }
 
        String choiceTenantCode = entity.getChoiceTenantCode();
        if (choiceTenantCode != null) {
            stmt.bindString(3, choiceTenantCode);
        }
 
        String choiceProductVersionCode = entity.getChoiceProductVersionCode();
        if (choiceProductVersionCode != null) {
            stmt.bindString(4, choiceProductVersionCode);
        }
        // updateTime is a primitive long, so it is bound on every call without a null check.
        stmt.bindLong(5, entity.getUpdateTime());
    }

    /**
     * Performs the same bindings as the DatabaseStatement overload, but on the raw Android
     * statement, so the two overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChoiceTenantHistory entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String accountCode = entity.getAccountCode();
        if (accountCode != null) {
            stmt.bindString(2, accountCode);
        }
 
        String choiceTenantCode = entity.getChoiceTenantCode();
        if (choiceTenantCode != null) {
            stmt.bindString(3, choiceTenantCode);
        }
 
        String choiceProductVersionCode = entity.getChoiceProductVersionCode();
        if (choiceProductVersionCode != null) {
            stmt.bindString(4, choiceProductVersionCode);
        }
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    protected final String updateKeyAfterInsert(ChoiceTenantHistory entity, long rowId) {
        // The key is the caller-supplied string ID, so the SQLite rowId is ignored and the entity
        // is left unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(ChoiceTenantHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChoiceTenantHistory entity) {
        // Unlike getKey, this dereferences the entity and therefore needs it to be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO run update operations on existing rows.
        return true;
    }
    
    @Override
    public ChoiceTenantHistory readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so a query can place these
        // columns after others. For example, with offset 3, id is read from column 3 and
        // updateTime from column 7.
        ChoiceTenantHistory entity = new ChoiceTenantHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // choiceTenantCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // choiceProductVersionCode
            cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChoiceTenantHistory entity, int offset) {
        // Overwrites every field of an existing object in place instead of allocating a new one,
        // using the same column offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccountCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChoiceTenantCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChoiceProductVersionCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
}
