package com.ixrenix.apaas.utils.sqlite

import android.content.Context
import org.greenrobot.greendao.database.DatabaseOpenHelper

/**
 * Opens a database file of the app's databases folder for SQLiteMaster (getWritableDb()). The
 * tables come with the file (a copied seed), so creating and upgrading do nothing.
 */
class SQLiteOpenHelper(context: Context, name: String, version: Int) : DatabaseOpenHelper(context, name, version)
