/*
 * Maps LastLoginInfoHistory objects to rows of the LAST_LOGIN_INFO_HISTORY SQLite table through
 * greenDAO's AbstractDao, keyed by the text id. createTable and dropTable manage the schema,
 * bindValues writes an entity's fields into an insert or update statement, and the readEntity
 * methods and readKey turn a cursor row back into an entity or its key. All of them rely on one
 * column order, id at 0 through updateTime at 14, repeated in the Properties ordinals, the CREATE
 * TABLE text, the 1-based bind positions and the cursor offsets, so adding or moving a column
 * means changing each of these together.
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
 * DAO for table "LAST_LOGIN_INFO_HISTORY".
*/
public class LastLoginInfoHistoryDao extends AbstractDao<LastLoginInfoHistory, String> {

    /**
     * Also used by UserInfoDB to build raw SQL against this table, so renaming it affects those
     * queries too.
     */
    public static final String TABLENAME = "LAST_LOGIN_INFO_HISTORY";

    /**
     * Properties of entity LastLoginInfoHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index used for cursor reads, the true flag marks id as
         * the primary key, and the last argument is the column name that query conditions and raw
         * SQL use.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Username1 = new Property(2, String.class, "username1", false, "USERNAME1");
        public final static Property Username2 = new Property(3, String.class, "username2", false, "USERNAME2");
        public final static Property Username3 = new Property(4, String.class, "username3", false, "USERNAME3");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property EntName = new Property(6, String.class, "entName", false, "ENT_NAME");
        public final static Property AccountInfoStr = new Property(7, String.class, "accountInfoStr", false, "ACCOUNT_INFO_STR");
        public final static Property TenantsStr = new Property(8, String.class, "tenantsStr", false, "TENANTS_STR");
        public final static Property PositionsStr = new Property(9, String.class, "positionsStr", false, "POSITIONS_STR");
        public final static Property ChoiceTenantStr = new Property(10, String.class, "choiceTenantStr", false, "CHOICE_TENANT_STR");
        public final static Property ChoiceProductVersionStr = new Property(11, String.class, "choiceProductVersionStr", false, "CHOICE_PRODUCT_VERSION_STR");
        public final static Property ChoicePositionStr = new Property(12, String.class, "choicePositionStr", false, "CHOICE_POSITION_STR");
        /**
         * Primitive int and long properties, which is why their columns are NOT NULL and why they
         * are never bound or read as null.
         */
        public final static Property LoginType = new Property(13, int.class, "loginType", false, "LOGIN_TYPE");
        public final static Property UpdateTime = new Property(14, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public LastLoginInfoHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public LastLoginInfoHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so storing an entity whose id is null fails; every
        // other text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_LOGIN_INFO_HISTORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"USERNAME1\" TEXT," + // 2: username1
                "\"USERNAME2\" TEXT," + // 3: username2
                "\"USERNAME3\" TEXT," + // 4: username3
                "\"PASSWORD\" TEXT," + // 5: password
                "\"ENT_NAME\" TEXT," + // 6: entName
                "\"ACCOUNT_INFO_STR\" TEXT," + // 7: accountInfoStr
                "\"TENANTS_STR\" TEXT," + // 8: tenantsStr
                "\"POSITIONS_STR\" TEXT," + // 9: positionsStr
                "\"CHOICE_TENANT_STR\" TEXT," + // 10: choiceTenantStr
                "\"CHOICE_PRODUCT_VERSION_STR\" TEXT," + // 11: choiceProductVersionStr
                "\"CHOICE_POSITION_STR\" TEXT," + // 12: choicePositionStr
                "\"LOGIN_TYPE\" INTEGER NOT NULL ," + // 13: loginType
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 14: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_LOGIN_INFO_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastLoginInfoHistory entity) {
        // Clearing first matters because statements are reused: a null string field is skipped
        // below, and clearing leaves that position as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the Properties ordinal: id is ordinal 0 but
            // position 1, updateTime is ordinal 14 but position 15.
            stmt.bindString(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String username1 = entity.getUsername1();
        if (username1 != null) {
            stmt.bindString(3, username1);
        }
 
        String username2 = entity.getUsername2();
        if (username2 != null) {
            stmt.bindString(4, username2);
        }
 
        String username3 = entity.getUsername3();
        if (username3 != null) {
            stmt.bindString(5, username3);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }
 
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(7, entName);
        }
 
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(8, accountInfoStr);
        }
 
        String tenantsStr = entity.getTenantsStr();
        if (tenantsStr != null) {
            stmt.bindString(9, tenantsStr);
        }
 
        String positionsStr = entity.getPositionsStr();
        if (positionsStr != null) {
            stmt.bindString(10, positionsStr);
        }
 
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(11, choiceTenantStr);
        }
 
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(12, choiceProductVersionStr);
        }
 
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(13, choicePositionStr);
        }
        // loginType and updateTime are bound without a check because primitives cannot be null;
        // the int is widened to long.
        stmt.bindLong(14, entity.getLoginType());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastLoginInfoHistory entity) {
        // Same binding as the DatabaseStatement overload, for paths that hand over a plain Android
        // SQLiteStatement; both must keep the same positions.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String username1 = entity.getUsername1();
        if (username1 != null) {
            stmt.bindString(3, username1);
        }
 
        String username2 = entity.getUsername2();
        if (username2 != null) {
            stmt.bindString(4, username2);
        }
 
        String username3 = entity.getUsername3();
        if (username3 != null) {
            stmt.bindString(5, username3);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }
 
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(7, entName);
        }
 
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(8, accountInfoStr);
        }
 
        String tenantsStr = entity.getTenantsStr();
        if (tenantsStr != null) {
            stmt.bindString(9, tenantsStr);
        }
 
        String positionsStr = entity.getPositionsStr();
        if (positionsStr != null) {
            stmt.bindString(10, positionsStr);
        }
 
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(11, choiceTenantStr);
        }
 
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(12, choiceProductVersionStr);
        }
 
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(13, choicePositionStr);
        }
        stmt.bindLong(14, entity.getLoginType());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    @Override
    protected final String updateKeyAfterInsert(LastLoginInfoHistory entity, long rowId) {
        // The key is the caller-supplied text id, not the SQLite rowId, so the entity's own id is
        // returned and rowId is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(LastLoginInfoHistory entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastLoginInfoHistory entity) {
        // Unlike getKey, this dereferences entity, so it must not be null; an empty-string id
        // still counts as having a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the library refresh an existing object in place through readEntity(Cursor, entity,
        // offset).
        return true;
    }
    
    @Override
    public LastLoginInfoHistory readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so column i is read at
        // offset + i. SQL NULL in a text column becomes Java null here, while the two integer
        // columns are read directly since the table declares them NOT NULL.
        LastLoginInfoHistory entity = new LastLoginInfoHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username1
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username2
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username3
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // entName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // accountInfoStr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tenantsStr
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // positionsStr
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // choiceTenantStr
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // choiceProductVersionStr
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // choicePositionStr
            cursor.getInt(offset + 13), // loginType
            cursor.getLong(offset + 14) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LastLoginInfoHistory entity, int offset) {
        // Overwrites every field of the given object from the row, the id included, using the same
        // offsets as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername3(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEntName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountInfoStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTenantsStr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPositionsStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChoiceTenantStr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChoiceProductVersionStr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setChoicePositionStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLoginType(cursor.getInt(offset + 13));
        entity.setUpdateTime(cursor.getLong(offset + 14));
     }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the id column, so the key can be had without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
     
}
