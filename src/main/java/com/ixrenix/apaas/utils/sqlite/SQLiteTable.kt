/*
 * Extension functions on SQLiteMaster that inspect and reshape tables through its select and
 * execSQL calls. isTableExist and getTableColumnsInfo query sqlite_master, and getTableColumnsInfo
 * parses the stored CREATE statement text into TableColumn objects. modifyTable is the entry point
 * for changes: CREATE drops and rebuilds the table, while AUTOINSERT reads the current columns and
 * adds only those whose names are missing, using ALTER TABLE. Table names go through sqlLiteral
 * only inside quoted literals; elsewhere they are put into the SQL as given.
 */
package com.ixrenix.apaas.utils.sqlite

import androidx.annotation.WorkerThread

/**
 * 判断表是否存在
 */
@WorkerThread
fun SQLiteMaster.isTableExist(tableName: String): Boolean {
    try {
        // The count query returns one row, so list[0] is present; a missing or non-numeric c
        // counts as 0, which gives false.
        val list = select("select count(1) as c from sqlite_master where type='table' and name = '${sqlLiteral(tableName)}'")
        return (list[0]["c"] as? Number ?: 0).toInt() == 1
    } catch (e: Exception) {
        throw e
    }
}
/**
 * 获取表的列信息
 */
@WorkerThread
fun SQLiteMaster.getTableColumnsInfo(tableName: String): List<TableColumn>? {
    try {
        val list = select("select sql from sqlite_master where type='table' and name='${sqlLiteral(tableName)}'")
        // No matching table gives an empty list, while a row with an empty or non-string sql gives
        // null; modifyTable treats both results as a cue to create the table.
        val map = list.firstOrNull() ?: return emptyList()
        var sql = map["sql"] as? String ?: ""
        if (sql.isEmpty()) {
            return null
        }
        // Drops everything up to and including the first '(' so that only the column definitions
        // remain.
        sql = sql.substring(sql.indexOf("(") + 1)
        sql = sql.substring(0, sql.lastIndexOf(")") - 1)
        // Each comma-separated chunk becomes one column, and the primary-key flag comes from a
        // literal " PRIMARY KEY" written all upper case or all lower case.
        return sql.trim().split(",").map { it.trim() }.map { chunk ->
            val primaryKey = chunk.contains(" PRIMARY KEY") || chunk.contains(" primary key")
            val type =  if (chunk.contains(" TEXT ") || chunk.contains(" text ")) {
                TableColumn.Type.TEXT
            } else {
                TableColumn.Type.TEXT
            }
            // The column name is the first space-separated word; square brackets around it are
            // stripped, so "[id]" becomes "id".
            var name = chunk.split(" ")[0].trim()
            if (name[0] == '[' && name[name.length - 1] == ']') {
                name = name.substring(1)
                name = name.substring(0, name.length - 1)
            }
            return@map TableColumn(
                name = name,
                type = type,
                isPrimaryKey = primaryKey
            )
        }
    } catch (e: Exception) {
        throw e
    }
}

/**
 * CREATE always rebuilds the table. AUTOINSERT creates the table when no column info is found;
 * otherwise it compares names only, so an existing column whose type differs is left unchanged.
 * For example, existing columns a,b with new columns a,c issue one ALTER that adds c. It returns
 * true when nothing is missing and false for any other ModifyTableType.
 */
@WorkerThread
fun SQLiteMaster.modifyTable(tableName: String,
                             newColumns: Array<TableColumn>,
                             modifyType: ModifyTableType): Boolean {
    try {
        when(modifyType) {
            ModifyTableType.CREATE -> {
                return createTable(tableName, newColumns)
            }
            ModifyTableType.AUTOINSERT -> {
                val columnsInfo = getTableColumnsInfo(tableName)
                if (columnsInfo == null || columnsInfo.isEmpty()) {
                    return createTable(tableName, newColumns)
                }
                val alterColumns = mutableListOf<TableColumn>()
                for (column in newColumns) {
                    var exist = false
                    for (c in columnsInfo) {
                        if (column.name == c.name) {
                            exist = true
                        }
                    }
                    if (exist) {
                        continue
                    }
                    alterColumns.add(column)
                }
                if (alterColumns.isNotEmpty()) {
                    return alterTable(tableName, alterColumns.toTypedArray())
                }
                return true
            }
            else -> {}
        }
        return false
    } catch (e: Exception) {
        throw e
    }
}

/**
 * Drops any existing table first, so its rows are lost, then builds one definition per column.
 * REAL never carries PRIMARY KEY, and BLOB or ANY fall back to TEXT.
 */
@WorkerThread
private fun SQLiteMaster.createTable(tableName: String, columns: Array<TableColumn>): Boolean {
    try {
        dropTable(tableName)
        val array = columns.map { column ->
            return@map when (column.type) {
                TableColumn.Type.TEXT -> {
                    "${column.name} TEXT ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
                }
                TableColumn.Type.REAL -> {
                    "${column.name} REAL"
                }
                TableColumn.Type.INTEGER -> {
                    "${column.name} INTEGER ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
                }
                else -> {
                    "${column.name} TEXT ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
                }
            }
        }
        execSQL("create table $tableName ( ${array.joinToString(",")} )")
    } catch (e: Exception) {
        throw e
    }
    return true
}

/**
 * Doubles single quotes so a value can sit inside a '...' SQL string literal, e.g. it's becomes
 * it''s.
 */
private fun sqlLiteral(value: String): String = value.replace("'", "''")

/**
 * Issues one ALTER TABLE ADD COLUMN per column, writing the enum constant's name as the type. An
 * exception stops the loop, and columns added before it stay in place.
 */
@WorkerThread
private fun SQLiteMaster.alterTable(tableName: String, newColumn: Array<TableColumn>): Boolean {
    try {
        for (column in newColumn) {
            execSQL("alter table $tableName add column ${column.name} ${column.type} ${ if (column.isPrimaryKey) "PRIMARY KEY" else "" }")
        }
    } catch (e: Exception) {
        throw e
    }
    return true
}
