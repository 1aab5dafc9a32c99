/*
 * Rebuilds the tables of the given DAO classes while keeping row data in the columns the old and
 * new schemas share. migrate runs four passes in a fixed order. First it copies each old table's
 * shared columns into a table named with a "_tmp" suffix, then it drops the old tables and creates
 * the new ones through each DAO's static createTable. Last it copies the shared columns back and
 * drops the temp tables. The temp table is the only link between passes, so the copy has to finish
 * before the drop.
 */
package com.ixrenix.apaas.sendqueue;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库通用的迁移工具
 */

public class GreenDaoDBMigrationHelper {

    private static final String TAG = "GreenDaoDBMigrationHelper";

    private static final String TMP_TABLE_NAME = "_tmp";

    /**
     * The holder class loads on the first getInstance call, and JVM class initialization creates
     * exactly one instance.
     */
    private static class MigrationHolder {
        private final static GreenDaoDBMigrationHelper INSTANCE = new GreenDaoDBMigrationHelper();
    }

    private GreenDaoDBMigrationHelper() {
    }

    public static GreenDaoDBMigrationHelper getInstance() {
        return MigrationHolder.INSTANCE;

    }

    /**
     * Example: the old table has columns A and B and the entity now has A, B and C; the temp table
     * gets A and B, the new table gets all three, and the restored rows carry A and B while C is
     * not filled from old data.
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... clazzs) {
        generateTempTables(db, clazzs);
        dropAllOldTables(db, clazzs);
        createAllNewTables(db, clazzs);
        restoreData(db, clazzs);
    }

    private boolean generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... clazzs) {

        DaoConfig config;
        for (Class clazz : clazzs) {
            config = new DaoConfig(db, clazz);
            String tableName = config.tablename;
            // For example, SEND_QUEUE_BEAN becomes SEND_QUEUE_BEAN_tmp.
            String tableNameTmp = tableName.concat(TMP_TABLE_NAME);
            List<String> oldColumns = getColumns(db, tableName);
            StringBuilder createSQL = new StringBuilder("CREATE TABLE ");
            createSQL.append(tableNameTmp).append(" ( ");
            List<String> needUpdateColumns = new ArrayList<>();
            // Keeps only entity columns that exist in the old table, in entity order;
            // properties[i] describes allColumns[i] because both follow the entity's property
            // order.
            for (int i = 0; i < config.allColumns.length; i++) {
                if (oldColumns.contains(config.allColumns[i])) {
                    needUpdateColumns.add(config.allColumns[i]);
                    createSQL.append(config.allColumns[i]).append(" ").append(getType(config.properties[i].type));
                    if (config.properties[i].primaryKey) {
                        createSQL.append(" PRIMARY KEY");
                    }
                    createSQL.append(",");
                }
            }
            // No shared columns, which includes a table that does not exist yet because getColumns
            // then returns an empty list: no temp table is made, and restoreData later finds none
            // to copy.
            if (needUpdateColumns.size() == 0) {
                continue;
            }

            // Removes the trailing comma left after the last column.
            createSQL.deleteCharAt(createSQL.length() - 1);
            createSQL.append(" );");
            Log.d(TAG, "createSQL" + createSQL.toString());
            try {
                // If a table with the temp name already exists, CREATE TABLE fails and the
                // exception is rethrown, which stops the migration before any table is dropped.
                db.execSQL(createSQL.toString());
                db.execSQL("INSERT INTO " + tableNameTmp + " ("
                        + TextUtils.join(",", needUpdateColumns) + ") SELECT "
                        + TextUtils.join(",", needUpdateColumns) + " FROM " + tableName + ";");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
        }

        return true;
    }

    /**
     * Maps a property's Java type to the SQLite type used in the temp table: String to TEXT, boxed
     * or primitive Integer and Long to INTEGER, boxed Boolean to BOOLEAN.
     */
    private String getType(Class<?> cls) {
        if (cls.equals(String.class)) {
            return "TEXT";
        } else if (cls.equals(Long.class) || cls.equals(Integer.class)
                || cls.equals(int.class) || cls.equals(long.class)) {
            return "INTEGER";
        } else if (cls.equals(Boolean.class)) {
            return "BOOLEAN";
        }

        return null;
    }

    private boolean dropAllOldTables(Database db, Class<? extends AbstractDao<?, ?>>... clazzs) {
        DaoConfig config;
        for (Class clazz : clazzs) {
            config = new DaoConfig(db, clazz);
            String tableName = config.tablename;
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        return true;
    }

    /**
     * Calls each DAO class's static createTable(db, true) by reflection, so IF NOT EXISTS applies;
     * reflection errors are printed and the loop moves on to the next class.
     */
    private boolean createAllNewTables(Database db, Class<? extends AbstractDao<?, ?>>... clazzs) {
        for (Class clazz : clazzs) {
            try {
                Method method = clazz.getMethod("createTable", Database.class, boolean.class);
                method.invoke(null, db, true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private boolean restoreData(Database db, Class<? extends AbstractDao<?, ?>>... clazzs) {
        DaoConfig config;
        for (Class clazz : clazzs) {
            config = new DaoConfig(db, clazz);
            // Reads the column list from the temp table itself, so it matches exactly what
            // generateTempTables copied.
            List<String> needUpdateColumns = getColumns(db, config.tablename.concat(TMP_TABLE_NAME));
            // No temp table was made (no shared columns), so there is nothing to copy back.
            if (needUpdateColumns.isEmpty()) {
                continue;
            }
            String sql = "INSERT INTO " + config.tablename + " ("
                    + TextUtils.join(",", needUpdateColumns) + ") SELECT "
                    + TextUtils.join(",", needUpdateColumns) + " FROM " + config.tablename.concat(TMP_TABLE_NAME) + ";";
            try {
                db.execSQL(sql);
                db.execSQL("DROP TABLE IF EXISTS " + config.tablename.concat(TMP_TABLE_NAME));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        return true;
    }

    private List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            Log.d("MigrationHelper", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

}
