package com.ixrenix.apaas.sendqueue

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.greenrobot.greendao.database.Database

/** Opens a send-queue database; on a schema upgrade the queue table is migrated, keeping its rows. */
class SendQueueUpdateOpenHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?) :
    DaoMaster.OpenHelper(context, name, factory) {
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        GreenDaoDBMigrationHelper.getInstance().migrate(db, SendQueueBeanDao::class.java)
    }
}
