/*
 * Maps ChoicePositionHistory to the CHOICE_POSITION_HISTORY table for greenDAO, keyed by the id
 * string. Writes put the eight string fields through values() in column order and bind updateTime
 * last. Reads copy each cursor column, counted from an offset, into a new or given entity. The
 * Properties ordinals, the column list in createTable, values() and readEntity all share one
 * order, so adding or moving a column means changing all four together. createTable and dropTable
 * are static so schema code can run them before the DAO is created.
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
 * DAO for table "CHOICE_POSITION_HISTORY".
*/
public class ChoicePositionHistoryDao extends AbstractDao<ChoicePositionHistory, String> {

    public static final String TABLENAME = "CHOICE_POSITION_HISTORY";

    /**
     * Properties of entity ChoicePositionHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key (true); each ordinal is the cursor offset that readEntity adds and
         * the bind index minus one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AccountCode = new Property(1, String.class, "accountCode", false, "ACCOUNT_CODE");
        public final static Property ChoiceTenantCode = new Property(2, String.class, "choiceTenantCode", false, "CHOICE_TENANT_CODE");
        public final static Property ChoicePositionID = new Property(3, String.class, "choicePositionID", false, "CHOICE_POSITION_ID");
        public final static Property AccountInfoStr = new Property(4, String.class, "accountInfoStr", false, "ACCOUNT_INFO_STR");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property TokenExpires = new Property(6, String.class, "tokenExpires", false, "TOKEN_EXPIRES");
        public final static Property RefreshToken = new Property(7, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public ChoicePositionHistoryDao(DaoConfig config) {
        super(config);
    }

    public ChoicePositionHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHOICE_POSITION_HISTORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT_CODE\" TEXT," + // 1: accountCode
                "\"CHOICE_TENANT_CODE\" TEXT," + // 2: choiceTenantCode
                "\"CHOICE_POSITION_ID\" TEXT," + // 3: choicePositionID
                "\"ACCOUNT_INFO_STR\" TEXT," + // 4: accountInfoStr
                "\"TOKEN\" TEXT," + // 5: token
                "\"TOKEN_EXPIRES\" TEXT," + // 6: tokenExpires
                "\"REFRESH_TOKEN\" TEXT," + // 7: refreshToken
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 8: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHOICE_POSITION_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Index i here binds to parameter i + 1, so this order must match columns 1 to 8; updateTime
     * is left out because it is a long and is bound separately as parameter 9.
     */
    private static String[] values(ChoicePositionHistory entity) {
        return new String[]{entity.getId(), entity.getAccountCode(), entity.getChoiceTenantCode(),
                entity.getChoicePositionID(), entity.getAccountInfoStr(), entity.getToken(),
                entity.getTokenExpires(), entity.getRefreshToken()};
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChoicePositionHistory entity) {
        // Clearing first makes each null field left unbound become NULL rather than a value left
        // from the statement's previous row.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
        // Always bound, so UPDATE_TIME's NOT NULL holds; 9 is one past the eight strings above.
        stmt.bindLong(9, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChoicePositionHistory entity) {
        // Same binding as the DatabaseStatement overload, for the plain SQLiteStatement path.
        stmt.clearBindings();
        String[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
        stmt.bindLong(9, entity.getUpdateTime());
    }

    @Override
    protected final String updateKeyAfterInsert(ChoicePositionHistory entity, long rowId) {
        // The key is the entity's own id, so the rowId that SQLite assigned is not used.
        return entity.getId();
    }

    @Override
    public String getKey(ChoicePositionHistory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChoicePositionHistory entity) {
        // Needs a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public ChoicePositionHistory readEntity(Cursor cursor, int offset) {
        ChoicePositionHistory entity = new ChoicePositionHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChoicePositionHistory entity, int offset) {
        // Nullable text columns are checked with isNull so that SQL NULL becomes a Java null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccountCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChoiceTenantCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChoicePositionID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountInfoStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTokenExpires(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRefreshToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // No null check is made here, because UPDATE_TIME is NOT NULL and every stored row has a
        // value.
        entity.setUpdateTime(cursor.getLong(offset + 8));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 at the given offset, the same column readEntity reads as id.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
