/*
 * Describes one column for table creation and alteration; Type lists the column types, each with a
 * keyword string, and ANY has an empty one.
 */
package com.ixrenix.apaas.utils.sqlite

class TableColumn constructor(
    val name: String,
    val type: Type,
    val isPrimaryKey: Boolean = false,
    val isNotNull: Boolean = false,
    val defaultValue: Any? = null
) {
    enum class Type(val s: String) {
        TEXT("TEXT"),
        REAL("REAL"),
        INTEGER("INTEGER"),
        BLOB("BLOB"),
        ANY("")
    }
}
