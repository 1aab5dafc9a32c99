/*
 * Migrates greenDAO tables to their current schema while keeping the data in columns that survive
 * the change. migrate runs four passes over the same DAO classes in a fixed order. It copies each
 * table's shared columns into a "<table>_tmp" table, drops the originals, recreates them through
 * each DAO's createTable, and then copies the temp rows back and drops the temp tables. The passes
 * share nothing but the database: restoreData finds the temp tables and their columns again by
 * querying table_info. A single instance is handed out through a lazily loaded holder class.
 */
package com.ixrenix.apaas.utils;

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

public class GreenDaoDBMigrationHelper {
    private static final String TAG = GreenDaoDBMigrationHelper.class.getSimpleName();
    private static final String TMP_TABLE_NAME = "_tmp";

    private GreenDaoDBMigrationHelper() {
    }

    /**
     * GreenDaoDBMigrationHelper 获取单例对象
     *
     * @return 单例对象
     */
    public static GreenDaoDBMigrationHelper getInstance() {
        // The holder class is loaded only on the first call, and JVM class initialization creates
        // the instance exactly once.
        return MigrationHolder.INSTANCE;
    }

    private static class MigrationHolder {
        private static final GreenDaoDBMigrationHelper INSTANCE = new GreenDaoDBMigrationHelper();
    }


    /**
     * Order matters: dropping before the copy would lose the data, and restoring before
     * createAllNewTables would insert into a missing table. Example: old USER has _id, NAME and
     * AGE, while the DAO now has _id, NAME and EMAIL. USER_tmp keeps _id and NAME, the new USER
     * gets all three columns, and after the restore EMAIL holds its column default.
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        generateTempTables(db, daoClasses);
        dropAllOldTables(db, daoClasses);
        createAllNewTables(db, daoClasses);
        restoreData(db, daoClasses);
    }

    /**
     * 生成所有的临时表,并将原始表数据拷贝到临时表中去
     *
     * @param db      数据库
     * @param daoList 所有dao的数组
     * @return true
     */
    private boolean generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoList) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoList) {
            // DaoConfig supplies the DAO's table name, column names and properties; allColumns[i]
            // and properties[i] are read by the same index.
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            //生成新的临时表
            String tableName = daoConfig.tablename.concat(TMP_TABLE_NAME);
            List<String> oldColumnList = getColumns(db,daoConfig.tablename);
            StringBuilder createSQLBuilder=new StringBuilder();
            createSQLBuilder.append("CREATE TABLE ");
            createSQLBuilder.append(tableName);
            createSQLBuilder.append(" ( ");
            List<String> commonList = new ArrayList<>();
            // Only columns present both in the DAO config and in the existing table go into the
            // temp table. Their types come from the current Java property types, not from the old
            // table.
            for(int i = 0; i< daoConfig.allColumns.length; i++){
                if(oldColumnList.contains(daoConfig.allColumns[i])){
                    commonList.add(daoConfig.allColumns[i]);
                    createSQLBuilder.append(daoConfig.allColumns[i]);
                    createSQLBuilder.append(" ");
                    createSQLBuilder.append(getType(daoConfig.properties[i].type));
                    if(daoConfig.properties[i].primaryKey){
                        createSQLBuilder.append(" PRIMARY KEY");
                    }
                    createSQLBuilder.append(",");
                }
            }
            // No shared columns, which includes a missing old table, means no temp table is made;
            // restoreData then finds no columns and skips the restore.
            if(commonList.size() == 0){
                continue;
            }
            // Removes the trailing comma left after the last column.
            createSQLBuilder.deleteCharAt(createSQLBuilder.length()-1);
            createSQLBuilder.append(" );");
            Log.d(TAG,"createSQL  "+createSQLBuilder.toString());
            try {
                db.execSQL(createSQLBuilder.toString());
                //将表中数据拷贝到临时表
                db.execSQL("INSERT INTO " + tableName + " (" + TextUtils.join(",", commonList) + ") SELECT " + TextUtils.join(",", commonList) + " FROM " + daoConfig.tablename + ";");
            }catch (SQLException e){
                e.printStackTrace();
                // SQL errors are rethrown, so the migration stops before the original tables are
                // dropped.
                throw e;
            }
        }
        return true;
    }

    /**
     * Maps String to TEXT, Long and Integer and their primitives to INTEGER, and Boolean to
     * BOOLEAN; any other type returns null.
     */
    private  String getType(Class<?> javaType) {
        if (javaType.equals(String.class)) {
            return "TEXT";
        } else if (javaType.equals(Long.class) || javaType.equals(Integer.class) || javaType.equals(int.class) || javaType.equals(long.class)) {
            return "INTEGER";
        } else if (javaType.equals(Boolean.class)) {
            return "BOOLEAN";
        }else{
            return null;
        }
    }

    /**
     * 删除所有的本来的表
     *
     * @param db      数据库
     * @param daoList 所有dao的数组
     */
    private boolean dropAllOldTables(Database db, Class<? extends AbstractDao<?, ?>>... daoList) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoList) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            // IF EXISTS lets a DAO whose table was never created pass without error.
            db.execSQL("DROP TABLE IF EXISTS " + daoConfig.tablename);
        }
        return true;
    }

    /**
     * 根据Dao的配置文件,生成新的表
     *
     * @param db      数据库
     * @param daoList 所有dao的数组
     */
    private boolean createAllNewTables(Database db, Class<? extends AbstractDao<?, ?>>... daoList) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoList) {
            try {
                // Each DAO must declare a public static createTable(Database, boolean); it is
                // invoked with a null receiver and true, which greenDAO treats as CREATE TABLE IF
                // NOT EXISTS. Reflection failures are only printed, so a DAO without that method
                // is left without a table and the loop goes on.
                Method method = daoClass.getMethod("createTable", Database.class, boolean.class);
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

    /**
     * 恢复数据,将临时表中的数据恢复到当前的数据库的表
     *
     * @param db      数据库
     * @param daoList 所有dao的数组
     */
    private boolean restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoList) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoList) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            // Reads the temp table's columns back from the database, so these are exactly the
            // shared columns written in generateTempTables, all of which also exist in the new
            // table.
            List<String> commonList = getColumns(db,daoConfig.tablename.concat(TMP_TABLE_NAME));
            if (commonList.isEmpty()) {
                // An empty list means the temp table was never created, so this drop does nothing.
                db.execSQL("DROP TABLE IF EXISTS " + daoConfig.tablename.concat(TMP_TABLE_NAME));
            } else {
                StringBuilder insertTableStringBuilder = new StringBuilder();
                insertTableStringBuilder.append("INSERT INTO ").append(daoConfig.tablename).append(" (");
                insertTableStringBuilder.append(TextUtils.join(",", commonList));
                insertTableStringBuilder.append(") SELECT ");
                insertTableStringBuilder.append(TextUtils.join(",", commonList));
                insertTableStringBuilder.append(" FROM ").append(daoConfig.tablename.concat(TMP_TABLE_NAME)).append(";");
                try {
                    db.execSQL(insertTableStringBuilder.toString());
                    // The temp table is dropped only after a successful copy; if the insert fails,
                    // it stays in place and the exception is rethrown.
                    db.execSQL("DROP TABLE IF EXISTS " + daoConfig.tablename.concat(TMP_TABLE_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        return true;
    }

    /**
     * 获取当前表的列名
     *
     * @param db        数据库
     * @param tableName 表名
     * @return 列名列表
     */
    private List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // table_info yields one row per column, so an unknown table yields no rows and an
            // empty list. Errors are logged and also give an empty list, which callers read as no
            // columns.
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                // 第二列为列名
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            Log.d("MigrationHelper", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return columns;
    }
}
