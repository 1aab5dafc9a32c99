/*
 * Builds UPDATE, INSERT and DELETE SQL text from column-to-value maps and keeps every statement it
 * builds in a shared in-memory list. The update and insert builders read the table's columns from
 * OfflineData.getColumnsInfo, so only map keys that match a known column appear in the text. Each
 * builder passes its result to log, which appends the statement and then trims the list to
 * maxCacheCount. When the name is empty, the input is null or an exception is thrown, the builders
 * return an empty string or an empty list.
 */
package com.ixrenix.apaas.engine.monitor

import android.text.TextUtils
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.utils.sqlite.allAnd

object SqlLogger {

    /**
     * Holds the oldest statements first. It is public and mutable, so callers may read, clear or
     * replace it.
     */
    var cacheSqlList: MutableList<String> = ArrayList()
    /**
     * A new value only takes effect at the next log call, when checkMaxCount runs.
     */
    var maxCacheCount = 100

    /**
     * 添加 SQL 日志
     */
    fun log(msg: String) {
        cacheSqlList.add(msg)
        checkMaxCount()
    }

    // 按下标删除 [start, end) 范围内的元素
    private fun <T> MutableList<T>.remove(start: Int, end: Int) {
        // Clamping end to the size keeps subList from throwing when end runs past the list, and a
        // start at or beyond that point removes nothing.
        val last = minOf(end, this.size)
        if (start < last) this.subList(start, last).clear()
    }

    private fun checkMaxCount() {
        // Example: with 101 entries and a cap of 100, indices [0, 1) are removed, which leaves the
        // newest 100.
        if (cacheSqlList.size <= maxCacheCount) return
        // Drops the oldest entries so that only the newest maxCacheCount messages are kept.
        cacheSqlList.remove(0, cacheSqlList.size - maxCacheCount)
    }

    fun cleanAllLog() {
        cacheSqlList.clear()
    }

    /**
     * 保存更新SQL
     */
    fun logUpdateSql(
        objectName: String,
        hashMap: Map<String, String>?
    ): String {
        try {
            if (TextUtils.isEmpty(objectName) || hashMap == null) {
                return ""
            }
            val columnInfo = OfflineData.getColumnsInfo(objectName)
            val columnsName: MutableList<String> = ArrayList()
            var idName = ""
            var idValue = ""
            // If several columns are primary keys, idName ends as the last one. If none is, it
            // stays empty.
            for (columnsInfo in columnInfo) {
                columnsName.add(columnsInfo.name)
                if (columnsInfo.isPrimaryKey) {
                    idName = columnsInfo.name
                }
            }
            val sql = StringBuilder(120)
            sql.append("UPDATE ").append(objectName).append(" SET ")
            var isSplit = 0
            // Columns follow the order from getColumnsInfo. Values are appended exactly as given,
            // so any quoting must already be in the map.
            for (columnName: String? in columnsName) {
                val value = hashMap[columnName]
                if (value != null) {
                    sql.append(if (isSplit > 0) "," else "")
                        .append(columnName)
                        .append("=")
                        .append(value.toString())
                    isSplit++
                }
                if (columnName == idName) {
                    idValue = value.toString()
                }
            }
            // Example: columns (id PK, name) with map {id=5, name='a'} give UPDATE t SET
            // id=5,name='a' WHERE id = 5.
            sql.append(" WHERE ").append("$idName = $idValue")
            log(sql.toString())
            return sql.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 保存插入SQL
     */
    fun logInsertSql(
        objectName: String,
        hashMap: Map<String, String>?,
        isReplace: Boolean
    ): String {
        try {
            if (TextUtils.isEmpty(objectName) || hashMap == null) {
                return ""
            }
            val columnInfo = OfflineData.getColumnsInfo(objectName)
            val sqlKey = StringBuilder()
            val sqlValue = StringBuilder()
            val columnsName: MutableList<String> = java.util.ArrayList()
            for (columnsInfo in columnInfo) {
                columnsName.add(columnsInfo.name)
            }
            sqlKey.append("INSERT")
            if (isReplace) {
                sqlKey.append(" OR REPLACE")
            }
            sqlKey.append(" INTO ").append(objectName).append(" (")
            sqlValue.append(" VALUES (")
            //构建sql
            var i = 0
            for (columnName: String in columnsName) {
                // Null values are skipped, so they drop out of both the column list and the value
                // list.
                val value = if (hashMap[columnName] != null) hashMap[columnName].toString() else null
                if (value != null) {
                    val isSplit = i > 0
                    sqlKey.append(if (isSplit) "," else "").append(columnName)
                    sqlValue.append(if (isSplit) "," else "").append(value.toString())
                    i++
                }
            }
            // With no matching values, the text becomes INSERT INTO t () VALUES (NULL).
            if (i == 0) sqlValue.append("NULL")
            sqlKey.append(')')
            // Appends the value clause after the closed column list to form the full statement.
            sqlKey.append(sqlValue).append(')')
            log(sqlKey.toString())
            return sqlKey.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 获取删除SQL
     */
    fun logDeleteSql(
        tableName: String,
        list: List<Map<String, String>>?
    ): List<String> {
        try {
            if (TextUtils.isEmpty(tableName) || list == null) {
                return emptyList()
            }
            // 构建删除sql
            val result: MutableList<String> = ArrayList()

            for (item in list) {
                // Builds one statement per map, in list order, and the WHERE condition comes from
                // allAnd applied to that map.
                val deleteSql= "DELETE FROM $tableName WHERE " + item.allAnd()
                log(deleteSql)
                result.add(deleteSql)
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

}
