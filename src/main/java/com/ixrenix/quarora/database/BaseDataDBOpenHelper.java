/*
 * Opens the database under the given name, and on a schema version rise hands the app state table
 * to GreenDaoDBMigrationHelper.
 */
package com.ixrenix.quarora.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.apaas.utils.GreenDaoDBMigrationHelper;
import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao;
import com.ixrenix.quarora.daemon.location.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

/** Opens the base-data database; a schema upgrade migrates its tables, keeping their rows. */
public class BaseDataDBOpenHelper extends DaoMaster.OpenHelper {
    public BaseDataDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Both version numbers are ignored, so the same migration runs for any jump; a table not
        // named in this call is not passed to the migration.
        GreenDaoDBMigrationHelper.getInstance().migrate(db, AppStateMonitorDao.class);
    }
}
