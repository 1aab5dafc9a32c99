package com.ixrenix.apaas.utils.sqlite

/** A column of a query result or table: its name, SQLite type and index in the cursor. */
data class ColumnInfo(val name: String, val type: Int, val index: Int)
