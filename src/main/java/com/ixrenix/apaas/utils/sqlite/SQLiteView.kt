/*
 * Lists and drops views through SQLiteMaster; the caller's condition text and view name are placed
 * into the SQL as given, and a null condition matches every view.
 */
package com.ixrenix.apaas.utils.sqlite

import androidx.annotation.WorkerThread

@WorkerThread
fun SQLiteMaster.listViews(condition: String?): List<Map<String, Any?>> {
    return select("select * from sqlite_master where type = 'view' and ${condition ?: "1 = 1"}")
}

@WorkerThread
fun SQLiteMaster.dropView(name: String) {
    execSQL("drop view if exists $name")
}
