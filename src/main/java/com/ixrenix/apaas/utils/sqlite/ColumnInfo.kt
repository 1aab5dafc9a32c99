package com.ixrenix.apaas.utils.sqlite

/** A column of a query result: its name, its type (unused: 0) and its index in the cursor. */
data class ColumnInfo(val name: String, val type: Int, val index: Int)
