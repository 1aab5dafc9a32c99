/*
 * Maps LastLoginEntHistory objects to and from rows of the LAST_LOGIN_ENT_HISTORY SQLite table for
 * the greenDAO base class. The Properties ordinals, the column list in createTable, the parameter
 * indexes in bindValues and the cursor offsets in readEntity all describe the same 30 columns in
 * the same order. Writing goes through bindValues: field k is bound at index k+1. Reading goes
 * through readEntity: field k is read from cursor column offset+k. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity. Adding, removing or reordering a
 * column means changing all of these places together, or values will land in the wrong fields.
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
* DAO for table "LAST_LOGIN_ENT_HISTORY".
*/
public class LastLoginEntHistoryDao extends AbstractDao<LastLoginEntHistory, Long> {

    /**
     * createTable and dropTable spell the table name out in their own SQL strings, so changing
     * this constant alone does not rename the table they create or drop.
     */
    public static final String TABLENAME = "LAST_LOGIN_ENT_HISTORY";

    /**
     * Properties of entity LastLoginEntHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key. Each ordinal equals the cursor offset
         * readEntity uses and is one less than the bind index in bindValues. For example, EntName
         * has ordinal 1, so it is bound at index 2 and read from column offset+1.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property EntName = new Property(1, String.class, "entName", false, "ENT_NAME");
        public final static Property Business = new Property(2, String.class, "business", false, "BUSINESS");
        public final static Property Config = new Property(3, String.class, "config", false, "CONFIG");
        /**
         * Properties typed boolean.class are primitives. createTable gives them INTEGER NOT NULL
         * columns, and bindValues always stores them as 1 or 0, never NULL.
         */
        public final static Property Supportsmslogin = new Property(4, boolean.class, "supportsmslogin", false, "SUPPORTSMSLOGIN");
        public final static Property ResetPwdStrategy = new Property(5, String.class, "resetPwdStrategy", false, "RESET_PWD_STRATEGY");
        public final static Property Logo = new Property(6, String.class, "logo", false, "LOGO");
        public final static Property Background = new Property(7, String.class, "background", false, "BACKGROUND");
        public final static Property BgImageViewContentMode = new Property(8, String.class, "bgImageViewContentMode", false, "BG_IMAGE_VIEW_CONTENT_MODE");
        public final static Property Skin = new Property(9, String.class, "skin", false, "SKIN");
        public final static Property Encryptpwd = new Property(10, String.class, "encryptpwd", false, "ENCRYPTPWD");
        public final static Property Forcechangepwd = new Property(11, boolean.class, "forcechangepwd", false, "FORCECHANGEPWD");
        public final static Property Initpassword = new Property(12, String.class, "initpassword", false, "INITPASSWORD");
        public final static Property Checkpwdexp = new Property(13, String.class, "checkpwdexp", false, "CHECKPWDEXP");
        public final static Property Changepwdtip = new Property(14, String.class, "changepwdtip", false, "CHANGEPWDTIP");
        public final static Property Openauths = new Property(15, String.class, "openauths", false, "OPENAUTHS");
        public final static Property Offlinebgload = new Property(16, boolean.class, "offlinebgload", false, "OFFLINEBGLOAD");
        public final static Property Litheform = new Property(17, String.class, "litheform", false, "LITHEFORM");
        public final static Property Ipaas = new Property(18, String.class, "ipaas", false, "IPAAS");
        /**
         * Unlike Supportsmslogin, this flag-like value is declared as a String. It is therefore
         * stored as nullable TEXT and read back with getString, not as a 1/0 integer.
         */
        public final static Property Supportqrcodelogin = new Property(19, String.class, "supportqrcodelogin", false, "SUPPORTQRCODELOGIN");
        public final static Property Localizing = new Property(20, String.class, "localizing", false, "LOCALIZING");
        public final static Property Flyeye = new Property(21, String.class, "flyeye", false, "FLYEYE");
        public final static Property Tenantcode = new Property(22, String.class, "tenantcode", false, "TENANTCODE");
        public final static Property Showappsgroupname = new Property(23, String.class, "showappsgroupname", false, "SHOWAPPSGROUPNAME");
        public final static Property Forcecamera = new Property(24, boolean.class, "forcecamera", false, "FORCECAMERA");
        public final static Property Startfalconservice = new Property(25, boolean.class, "startfalconservice", false, "STARTFALCONSERVICE");
        public final static Property Onlineservice = new Property(26, String.class, "onlineservice", false, "ONLINESERVICE");
        public final static Property Enablepagecache = new Property(27, boolean.class, "enablepagecache", false, "ENABLEPAGECACHE");
        public final static Property Pagecachecustomizable = new Property(28, boolean.class, "pagecachecustomizable", false, "PAGECACHECUSTOMIZABLE");
        public final static Property Protocol = new Property(29, String.class, "protocol", false, "PROTOCOL");
    }


    /**
     * Builds the DAO with only the table configuration and no session; all behaviour comes from
     * the base class and the overrides below.
     */
    public LastLoginEntHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the DaoSession to the base class, which is the form a session uses when it
     * creates its DAOs.
     */
    public LastLoginEntHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the unique index. With ifNotExists
        // true, either statement is skipped if its object already exists. With false, running this
        // against an existing schema makes SQLite raise an error. The unique index on ENT_NAME
        // makes a second row with an equal non-null entName fail its insert with a constraint
        // error. SQLite still allows several rows whose ENT_NAME is NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns must stay in Properties ordinal order. INTEGER PRIMARY KEY makes _id the
        // SQLite rowid, and AUTOINCREMENT stops ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_LOGIN_ENT_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ENT_NAME\" TEXT," + // 1: entName
                "\"BUSINESS\" TEXT," + // 2: business
                "\"CONFIG\" TEXT," + // 3: config
                "\"SUPPORTSMSLOGIN\" INTEGER NOT NULL ," + // 4: supportsmslogin
                "\"RESET_PWD_STRATEGY\" TEXT," + // 5: resetPwdStrategy
                "\"LOGO\" TEXT," + // 6: logo
                "\"BACKGROUND\" TEXT," + // 7: background
                "\"BG_IMAGE_VIEW_CONTENT_MODE\" TEXT," + // 8: bgImageViewContentMode
                "\"SKIN\" TEXT," + // 9: skin
                "\"ENCRYPTPWD\" TEXT," + // 10: encryptpwd
                "\"FORCECHANGEPWD\" INTEGER NOT NULL ," + // 11: forcechangepwd
                "\"INITPASSWORD\" TEXT," + // 12: initpassword
                "\"CHECKPWDEXP\" TEXT," + // 13: checkpwdexp
                "\"CHANGEPWDTIP\" TEXT," + // 14: changepwdtip
                "\"OPENAUTHS\" TEXT," + // 15: openauths
                "\"OFFLINEBGLOAD\" INTEGER NOT NULL ," + // 16: offlinebgload
                "\"LITHEFORM\" TEXT," + // 17: litheform
                "\"IPAAS\" TEXT," + // 18: ipaas
                "\"SUPPORTQRCODELOGIN\" TEXT," + // 19: supportqrcodelogin
                "\"LOCALIZING\" TEXT," + // 20: localizing
                "\"FLYEYE\" TEXT," + // 21: flyeye
                "\"TENANTCODE\" TEXT," + // 22: tenantcode
                "\"SHOWAPPSGROUPNAME\" TEXT," + // 23: showappsgroupname
                "\"FORCECAMERA\" INTEGER NOT NULL ," + // 24: forcecamera
                "\"STARTFALCONSERVICE\" INTEGER NOT NULL ," + // 25: startfalconservice
                "\"ONLINESERVICE\" TEXT," + // 26: onlineservice
                "\"ENABLEPAGECACHE\" INTEGER NOT NULL ," + // 27: enablepagecache
                "\"PAGECACHECUSTOMIZABLE\" INTEGER NOT NULL ," + // 28: pagecachecustomizable
                "\"PROTOCOL\" TEXT);"); // 29: protocol
        // 创建索引
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LAST_LOGIN_ENT_HISTORY_ENT_NAME ON \"LAST_LOGIN_ENT_HISTORY\"" +
                " (\"ENT_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes with the table, so the ENT_NAME index needs no separate
        // statement. With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_LOGIN_ENT_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Fills the prepared statement's parameters from the entity, in the order the base class's
     * insert statements expect: parameter k+1 for Properties ordinal k. The overload below does
     * the same for SQLiteStatement, and both must be kept identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LastLoginEntHistory entity) {
        // Null String fields are skipped rather than bound, so they rely on the parameter already
        // being NULL. Without clearing, a reused statement would keep the previous entity's value
        // in any slot this entity leaves empty.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid. A non-null id is
        // written as given and, being the primary key, must not clash with an existing row.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String entName = entity.getEntName();
        if (entName != null) {
            // A null entName is stored as NULL and is exempt from the unique index. A repeated
            // non-null value fails the insert.
            stmt.bindString(2, entName);
        }
 
        String business = entity.getBusiness();
        if (business != null) {
            stmt.bindString(3, business);
        }
 
        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(4, config);
        }
        // Booleans are bound unconditionally as 1 or 0, which satisfies the NOT NULL constraint on
        // their columns.
        stmt.bindLong(5, entity.getSupportsmslogin() ? 1L: 0L);
 
        String resetPwdStrategy = entity.getResetPwdStrategy();
        if (resetPwdStrategy != null) {
            stmt.bindString(6, resetPwdStrategy);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(8, background);
        }
 
        String bgImageViewContentMode = entity.getBgImageViewContentMode();
        if (bgImageViewContentMode != null) {
            stmt.bindString(9, bgImageViewContentMode);
        }
 
        String skin = entity.getSkin();
        if (skin != null) {
            stmt.bindString(10, skin);
        }
 
        String encryptpwd = entity.getEncryptpwd();
        if (encryptpwd != null) {
            stmt.bindString(11, encryptpwd);
        }
        stmt.bindLong(12, entity.getForcechangepwd() ? 1L: 0L);
 
        String initpassword = entity.getInitpassword();
        if (initpassword != null) {
            stmt.bindString(13, initpassword);
        }
 
        String checkpwdexp = entity.getCheckpwdexp();
        if (checkpwdexp != null) {
            stmt.bindString(14, checkpwdexp);
        }
 
        String changepwdtip = entity.getChangepwdtip();
        if (changepwdtip != null) {
            stmt.bindString(15, changepwdtip);
        }
 
        String openauths = entity.getOpenauths();
        if (openauths != null) {
            stmt.bindString(16, openauths);
        }
        stmt.bindLong(17, entity.getOfflinebgload() ? 1L: 0L);
 
        String litheform = entity.getLitheform();
        if (litheform != null) {
            stmt.bindString(18, litheform);
        }
 
        String ipaas = entity.getIpaas();
        if (ipaas != null) {
            stmt.bindString(19, ipaas);
        }
 
        String supportqrcodelogin = entity.getSupportqrcodelogin();
        if (supportqrcodelogin != null) {
            stmt.bindString(20, supportqrcodelogin);
        }
 
        String localizing = entity.getLocalizing();
        if (localizing != null) {
            stmt.bindString(21, localizing);
        }
 
        String flyeye = entity.getFlyeye();
        if (flyeye != null) {
            stmt.bindString(22, flyeye);
        }
 
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(23, tenantcode);
        }
 
        String showappsgroupname = entity.getShowappsgroupname();
        if (showappsgroupname != null) {
            stmt.bindString(24, showappsgroupname);
        }
        // Two adjacent boolean columns, at indexes 25 and 26, match ordinals 24 and 25.
        stmt.bindLong(25, entity.getForcecamera() ? 1L: 0L);
        stmt.bindLong(26, entity.getStartfalconservice() ? 1L: 0L);
 
        String onlineservice = entity.getOnlineservice();
        if (onlineservice != null) {
            stmt.bindString(27, onlineservice);
        }
        // Both page-cache flags are stored as 1 or 0 at indexes 28 and 29.
        stmt.bindLong(28, entity.getEnablepagecache() ? 1L: 0L);
        stmt.bindLong(29, entity.getPagecachecustomizable() ? 1L: 0L);
 
        String protocol = entity.getProtocol();
        if (protocol != null) {
            // Index 30 is the last of the 30 columns. A new column would take index 31 here and in
            // the other overload, ordinal 30 in Properties, and offset+30 in readEntity.
            stmt.bindString(30, protocol);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement type. Any
     * change to column order or types has to be mirrored here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LastLoginEntHistory entity) {
        // Cleared for the same reason as above: unbound null fields must not inherit values from
        // an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(2, entName);
        }
 
        String business = entity.getBusiness();
        if (business != null) {
            stmt.bindString(3, business);
        }
 
        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(4, config);
        }
        // The first boolean column, stored as 1 or 0 like every other primitive flag.
        stmt.bindLong(5, entity.getSupportsmslogin() ? 1L: 0L);
 
        String resetPwdStrategy = entity.getResetPwdStrategy();
        if (resetPwdStrategy != null) {
            stmt.bindString(6, resetPwdStrategy);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(8, background);
        }
 
        String bgImageViewContentMode = entity.getBgImageViewContentMode();
        if (bgImageViewContentMode != null) {
            stmt.bindString(9, bgImageViewContentMode);
        }
 
        String skin = entity.getSkin();
        if (skin != null) {
            stmt.bindString(10, skin);
        }
 
        String encryptpwd = entity.getEncryptpwd();
        if (encryptpwd != null) {
            stmt.bindString(11, encryptpwd);
        }
        stmt.bindLong(12, entity.getForcechangepwd() ? 1L: 0L);
 
        String initpassword = entity.getInitpassword();
        if (initpassword != null) {
            stmt.bindString(13, initpassword);
        }
 
        String checkpwdexp = entity.getCheckpwdexp();
        if (checkpwdexp != null) {
            stmt.bindString(14, checkpwdexp);
        }
 
        String changepwdtip = entity.getChangepwdtip();
        if (changepwdtip != null) {
            stmt.bindString(15, changepwdtip);
        }
 
        String openauths = entity.getOpenauths();
        if (openauths != null) {
            stmt.bindString(16, openauths);
        }
        stmt.bindLong(17, entity.getOfflinebgload() ? 1L: 0L);
 
        String litheform = entity.getLitheform();
        if (litheform != null) {
            stmt.bindString(18, litheform);
        }
 
        String ipaas = entity.getIpaas();
        if (ipaas != null) {
            stmt.bindString(19, ipaas);
        }
 
        String supportqrcodelogin = entity.getSupportqrcodelogin();
        if (supportqrcodelogin != null) {
            stmt.bindString(20, supportqrcodelogin);
        }
 
        String localizing = entity.getLocalizing();
        if (localizing != null) {
            stmt.bindString(21, localizing);
        }
 
        String flyeye = entity.getFlyeye();
        if (flyeye != null) {
            stmt.bindString(22, flyeye);
        }
 
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(23, tenantcode);
        }
 
        String showappsgroupname = entity.getShowappsgroupname();
        if (showappsgroupname != null) {
            stmt.bindString(24, showappsgroupname);
        }
        stmt.bindLong(25, entity.getForcecamera() ? 1L: 0L);
        stmt.bindLong(26, entity.getStartfalconservice() ? 1L: 0L);
 
        String onlineservice = entity.getOnlineservice();
        if (onlineservice != null) {
            stmt.bindString(27, onlineservice);
        }
        stmt.bindLong(28, entity.getEnablepagecache() ? 1L: 0L);
        stmt.bindLong(29, entity.getPagecachecustomizable() ? 1L: 0L);
 
        String protocol = entity.getProtocol();
        if (protocol != null) {
            // Last parameter, matching column offset+29 in readEntity.
            stmt.bindString(30, protocol);
        }
    }

    /**
     * The key is column offset+0, the _id column. It is returned as null when that column is NULL,
     * otherwise boxed into a Long.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Uses the same null check as the _id argument in readEntity, so key and entity agree on a
        // NULL id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the current cursor row, starting at column offset. A caller whose
     * row has other columns first passes their count as the offset. For example, with offset 5,
     * entName is read from column 6 and protocol from column 34.
     */
    @Override
    public LastLoginEntHistory readEntity(Cursor cursor, int offset) {
        // Arguments follow Properties ordinal order, which must also be the parameter order of the
        // entity's constructor. Strings become null when the column is NULL. Booleans are true for
        // any nonzero stored value: 1 gives true and 0 gives false.
        LastLoginEntHistory entity = new LastLoginEntHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // entName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // business
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // config
            cursor.getShort(offset + 4) != 0, // supportsmslogin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resetPwdStrategy
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // logo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // background
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bgImageViewContentMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // skin
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // encryptpwd
            cursor.getShort(offset + 11) != 0, // forcechangepwd
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // initpassword
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // checkpwdexp
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // changepwdtip
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // openauths
            cursor.getShort(offset + 16) != 0, // offlinebgload
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // litheform
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ipaas
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // supportqrcodelogin
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // localizing
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // flyeye
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // tenantcode
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // showappsgroupname
            cursor.getShort(offset + 24) != 0, // forcecamera
            cursor.getShort(offset + 25) != 0, // startfalconservice
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // onlineservice
            cursor.getShort(offset + 27) != 0, // enablepagecache
            cursor.getShort(offset + 28) != 0, // pagecachecustomizable
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // protocol
        );
        // The entity is fully populated from this single row; the cursor position is not moved.
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the row at offset. Every field is overwritten,
     * _id included, using the same null and nonzero rules as the constructing variant.
     */
    @Override
    public void readEntity(Cursor cursor, LastLoginEntHistory entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBusiness(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConfig(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Reads the stored 1/0 back as a boolean: nonzero is true.
        entity.setSupportsmslogin(cursor.getShort(offset + 4) != 0);
        entity.setResetPwdStrategy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBackground(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBgImageViewContentMode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSkin(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEncryptpwd(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Same conversion for the column at offset+11. A String field in this position would need
        // getString instead.
        entity.setForcechangepwd(cursor.getShort(offset + 11) != 0);
        entity.setInitpassword(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCheckpwdexp(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setChangepwdtip(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOpenauths(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOfflinebgload(cursor.getShort(offset + 16) != 0);
        entity.setLitheform(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIpaas(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSupportqrcodelogin(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLocalizing(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFlyeye(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTenantcode(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setShowappsgroupname(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Offsets 24 and 25 are the two consecutive boolean columns, matching bind indexes 25 and
        // 26.
        entity.setForcecamera(cursor.getShort(offset + 24) != 0);
        entity.setStartfalconservice(cursor.getShort(offset + 25) != 0);
        entity.setOnlineservice(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEnablepagecache(cursor.getShort(offset + 27) != 0);
        entity.setPagecachecustomizable(cursor.getShort(offset + 28) != 0);
        // The final column at offset+29 completes the 30-column row; a missing column here would
        // leave protocol unchanged on the reused entity.
        entity.setProtocol(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /**
     * Called after an insert with the rowid SQLite assigned, or with the explicit id if one was
     * bound. Writing it into the entity lets later update or delete calls on the same object find
     * its row. The same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(LastLoginEntHistory entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * Unlike hasKey, this accepts null. It returns null both for a null entity and for one that
     * has not been inserted yet.
     */
    @Override
    public Long getKey(LastLoginEntHistory entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null here; a null argument throws NullPointerException from get_id. A
     * true result only means an id is set, not that a row with that id exists.
     */
    @Override
    public boolean hasKey(LastLoginEntHistory entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true tells the greenDAO base class that rows of this table may be changed through
     * update calls, not only inserted and deleted.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
