/*
 * Wraps a greenDAO Database and builds SQL from maps and strings. Insert, update and map-based
 * delete bind the map values as arguments in key order, while the string-based delete and the
 * selects put caller text into the statement as given. Selects either hand each row to a callback
 * or collect rows into maps keyed by column name. execTransaction commits only when its callback
 * returns without throwing, and changeCount reports the row count of the most recent write on this
 * connection.
 */
package com.ixrenix.apaas.utils.sqlite

import android.database.Cursor
import org.greenrobot.greendao.database.Database

class SQLiteMaster constructor(
    private val database: Database
) {
    /**
     * sqlVerb is the statement prefix that insert puts before "into".
     */
    private enum class InsertType(var sqlVerb: String) {
        Insert("insert"),
        InsertOrRepleace("insert or replace"),
        InsertOrIgnore("insert or ignore");
    }

    fun interface TransactionCallback {
        @Throws(Exception::class)
        fun exec(master: SQLiteMaster): Unit
    }

    /**
     * setTransactionSuccessful is reached only if the callback returns normally, so an exception
     * makes endTransaction roll back and is then rethrown to the caller.
     */
    fun execTransaction(callback: TransactionCallback) {
        try {
            database.beginTransaction()
            callback.exec(this)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun execSQL(sql: String) = database.execSQL(sql)

    fun dropTable(tableName: String) = execSQL("drop table if exists ${tableName}")

    /**
     * Column names, placeholders and arguments all come from the same key array, so they stay
     * aligned: {a=1, b="x"} becomes "insert into t ( a, b ) values ( ?, ? )" with [1, "x"]. An
     * empty map makes reduce throw.
     */
    private fun insert(tableName: String, type: InsertType, values: Map<String, Any?>) {
        val columns = values.keys.toTypedArray()
        val columnsStr = columns.reduce { accu, cur -> "$accu, $cur" }
        val placeHolderStr = columns.map { "?" }.reduce { accu, cur -> "$accu, $cur" }
        val valuesArr = columns.map { values[it] }.toTypedArray()
        database.execSQL("${type.sqlVerb} into $tableName ( $columnsStr ) values ( $placeHolderStr )", valuesArr)
    }

    fun insertOrReplace(tableName: String, values: Map<String, Any?>) = insert(tableName, InsertType.InsertOrRepleace, values)

    fun insertOrIgnore(tableName: String, values: Map<String, Any?>) = insert(tableName, InsertType.InsertOrIgnore, values)

    fun insert(tableName: String, values: Map<String, Any?>) = insert(tableName, InsertType.Insert, values)

    /**
     * Arguments list the set values first and then the condition values, matching placeholder
     * order: values {a=1}, conditions {id=5} gives "update t set a = ? where id = ?" with [1, 5].
     * Either map being empty makes reduce throw.
     */
    fun update(tableName: String, values: Map<String, Any?>, conditions: Map<String, Any?>) {
        val columns = values.keys.toTypedArray()
        val condKeys = conditions.keys.toTypedArray()
        val args = columns.map { values[it] }.plus(condKeys.map { conditions[it] }).toTypedArray()
        val columnsStr = columns.map { "$it = ?" }.reduce { accu, cur -> "$accu, $cur" }
        val conditionStr = condKeys.map { "$it = ?" }.reduce { accu, cur -> "$accu and $cur" }
        database.execSQL("update $tableName set $columnsStr where $conditionStr", args)
    }

    @JvmOverloads
    fun delete(tableName: String, conditions: Map<String, Any?>? = null) {
        // A null or empty map deletes every row in the table.
        if(conditions.isNullOrEmpty()) {
            database.execSQL("delete from $tableName")
        }
        else {
            val keys = conditions.keys.toTypedArray()
            val args = keys.map { conditions[it] }.toTypedArray()
            val conditionStr = keys.map { "$it = ?" }.reduce { accu, cur -> "$accu and $cur" }
            database.execSQL("delete from $tableName where $conditionStr", args)
        }
    }

    /**
     * The condition text is placed after "where" unchanged.
     */
    fun delete(tableName: String, condition: String) = database.execSQL("delete from $tableName where $condition")

    /**
     * Null or empty columns select "*". The space after the table name lets "where" follow it
     * directly: columns [a, b] with "x = 1" gives "select a, b from t where x = 1".
     */
    private fun assembleSelect(tableName: String, columns: Array<out String>? = null, conditions: String? = null) = (if(columns == null || columns.isEmpty()) "select *" else "select " + columns.reduce { accu, cur -> "$accu, $cur" }).run {"$this from $tableName "}.let { if(conditions == null || conditions.isEmpty()) it else it + "where $conditions" }

    interface SelectCallback {
        @Throws(Exception::class)
        fun currentRow(cursor: Cursor): Unit
    }

    fun select(tableName: String, columns: Array<out String>? = null, conditions: String? = null, callback: SelectCallback) = select(assembleSelect(tableName, columns, conditions), callback)

    fun select(sql: String, callback: SelectCallback) {
        // The callback receives the same cursor on every row, and the finally block closes it even
        // if the callback throws.
        var c = database.rawQuery(sql, null)
        try {
            while(c.moveToNext()) {
                callback.currentRow(c)
            }
        } finally {
            c.close()
        }
    }

    fun select(tableName: String, columns: Array<out String>? = null, conditions: String? = null) = select(assembleSelect(tableName, columns, conditions))

    fun select(sql: String): MutableList<MutableMap<String, Any?>> {
        var ret = mutableListOf<MutableMap<String, Any?>>()
        select(sql, object: SelectCallback {
            // Column positions are read once, on the first row, so an empty result returns an
            // empty list without reading any column metadata.
            var columnInfos: ArrayList<ColumnInfo>? = null

            override fun currentRow(cursor: Cursor) {
                if(columnInfos == null) {
                    columnInfos = ArrayList<ColumnInfo>()
                    for(col in cursor.columnNames) {
                        columnInfos!!.add(ColumnInfo(col, 0, cursor.getColumnIndex(col)))
                    }
                }

                val map: MutableMap<String, Any?> = mutableMapOf()
                ret.add(map)

                for(col in columnInfos!!) {
                    // Integers become Long and floats become Double. A blob column leaves its key
                    // out of the row map, so later lookups of that key return null just as a SQL
                    // NULL does.
                    when(cursor.getType(col.index)) {
                        Cursor.FIELD_TYPE_NULL -> map[col.name] = null
                        Cursor.FIELD_TYPE_INTEGER -> map[col.name] = cursor.getLong(col.index)
                        Cursor.FIELD_TYPE_FLOAT -> map[col.name] = cursor.getDouble(col.index)
                        Cursor.FIELD_TYPE_STRING -> map[col.name] = cursor.getString(col.index)
                        Cursor.FIELD_TYPE_BLOB -> { }
                    }
                }
            }
        })

        return ret
    }

    /**
     * Gives the selectEx callback column names and a way to collect rows without moving the cursor
     * directly.
     */
    class CursorWrapper(private val cursor: Cursor) {
        val columnCount get() = cursor.columnCount

        val allData
            get() : List<Map<String, Any?>> {
                var ret = mutableListOf<MutableMap<String, Any?>>()
                val columnNames = columnNames

                val columnInfos: ArrayList<ColumnInfo> = ArrayList<ColumnInfo>()
                for(col in columnNames) {columnInfos!!.add(ColumnInfo(col, 0, cursor.getColumnIndex(col)))}

                // Reading starts after the cursor's current position and leaves it past the end,
                // so a second read of allData returns an empty list.
                while(cursor.moveToNext()) {
                    val map = mutableMapOf<String, Any?>()
                    ret.add(map)

                    for(col in columnInfos!!) {
                        when (cursor.getType(col.index)) {
                            Cursor.FIELD_TYPE_NULL -> map[col.name] = null
                            // Integers are read as Long here, as select does.
                            Cursor.FIELD_TYPE_INTEGER -> map[col.name] = cursor.getLong(col.index)
                            Cursor.FIELD_TYPE_FLOAT -> map[col.name] = cursor.getDouble(col.index)
                            Cursor.FIELD_TYPE_STRING -> map[col.name] = cursor.getString(col.index)
                            Cursor.FIELD_TYPE_BLOB -> { }
                        }
                    }
                }

                return ret
            }
        val columnNames get() = cursor.columnNames.toList()
    }

    /**
     * The callback runs with the wrapper as receiver, and the cursor is closed as soon as it
     * returns, so the wrapper must not be used after the callback ends.
     */
    fun selectEx(sql: String, callback: CursorWrapper.() -> Unit) = database.rawQuery(sql, null).run{try{callback(CursorWrapper(this))} finally {this.close()}}

    /**
     * changes() counts the rows changed by the latest write on this connection. The value arrives
     * as Long and is narrowed to Int, and 0 is returned when it is not a number.
     */
    fun changeCount() = (select("select changes()")[0]["changes()"] as? Number)?.toInt() ?: 0

    fun close() = database.close()
}
