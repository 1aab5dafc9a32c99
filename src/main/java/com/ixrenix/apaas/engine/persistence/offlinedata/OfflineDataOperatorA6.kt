/*
 * Fetches one offline-data package for a request parameter, turns the parsed map into an
 * OfflineData, and later applies that package to the local SQLite database. requestOfflineData
 * copies the map entries onto OfflineData fields and keeps script and interval together in
 * allOther. updateOfflineData first records the table name and timestamps in offlineobjectlist. It
 * then settles the table schema, applies the records in one transaction, and handles each allOther
 * entry in turn. The column array built by processBasicInfo feeds record handling, so the schema
 * has to exist before any rows are written.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.ModifyTableType
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import com.ixrenix.apaas.utils.sqlite.TableColumn
import com.ixrenix.apaas.utils.sqlite.isTableExist
import com.ixrenix.apaas.utils.sqlite.modifyTable

/**
 * 离线数据管理 A6数据格式
 */
object OfflineDataOperatorA6 {
    /**
     * Several of these keys serve both as entries of the parsed response map and as column names
     * in the offlineobjectlist table.
     */
    private const val OBJECTCODE = "objectcode"                          //表名称
    private const val TABLE_NAME = "tablename"                           //物理表名称
    private const val SERVERTIMESTAMP = "servertimestamp"                //离线资源时间戳
    private const val REBUILD = "rebuild"                                //是否需要重建表
    private const val RECORDS = "records"                                //表中数据
    private const val COLUMNS = "columns"                                //表字段
    private const val PLATSTATUS = "platstatus"                          //表状态
    private const val SCRIPT = "script"                                  //执行sql
    private const val INTERVAL = "interval"                              //离线资源链接

    @Throws(Exception::class)
    fun requestOfflineData(taskGroup: BizTaskGroup, param: Map<String, String>): OfflineData? {
        try {
            // The request sends a one-element array built from param, and the response body goes
            // to the A6 parser as a stream.
            val resp = OfflineDataAPIRequest.requestOfflineData(taskGroup, arrayOf(param)).dataAsInputStrem()
            // A null parse result makes the function return null; otherwise any missing or wrongly
            // typed entry falls back to an empty string or an empty list instead of failing.
            return OfflineDataParserA6.parseOfflineData(resp)?.let {
                val rebuild = it[REBUILD] as? String ?: ""
                val serverTimestamp = it[SERVERTIMESTAMP] as? String ?: ""
                val objectCode = it[OBJECTCODE] as? String ?: ""
                val tableName = it[TABLE_NAME] as? String ?: ""
                // The cast only checks that the value is a List, because element types are not
                // verified at runtime.
                val columns = it[COLUMNS] as? List<Map<String, String>> ?: listOf()
                val records = it[RECORDS] as? List<Map<String, String>> ?: listOf()
                val script = it[SCRIPT] as? String ?: ""
                val interval = it[INTERVAL] as? String ?: ""
                OfflineData().also {offlineData ->
                    offlineData.rebuild = rebuild
                    offlineData.serverTimestamp = serverTimestamp
                    offlineData.objectCode = objectCode
                    offlineData.tableName = tableName
                    offlineData.columns = columns
                    offlineData.records = records
                    // Script and interval are kept together so that updateOfflineData can pass
                    // each one to processOther through the other field.
                    offlineData.allOther.putAll(mapOf(
                        SCRIPT to script,
                        INTERVAL to interval
                    ))
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(Exception::class)
    fun updateOfflineData(sqLiteMaster: SQLiteMaster, offlineData: OfflineData) {
        try {
            // Rows of offlineobjectlist are matched by object code.
            val where = mapOf(OBJECTCODE to offlineData.objectCode)
            //更新当前表名、服务器时间戳,更新更新时间
            sqLiteMaster.update("offlineobjectlist", mapOf(TABLE_NAME to offlineData.tableName, SERVERTIMESTAMP to offlineData.serverTimestamp, "lastupdatetime" to (offlineData.serverTimestamp.formatTimestamp(DateFormat.yMdHms) ?: "")), where)
            // The schema step must come first because processRecord writes every column returned
            // here.
            val tableColumns = processBasicInfo(sqLiteMaster, offlineData)
            processRecord(sqLiteMaster, offlineData, tableColumns)
            processOther(sqLiteMaster, offlineData, tableColumns)
            // processOther reads only the single other field, so each entry is placed there one at
            // a time and overwrites the previous one.
            offlineData.allOther.forEach { (key, value) ->
                offlineData.other = Pair(key, value)
                processOther(sqLiteMaster, offlineData, tableColumns)
            }
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     *
     * @param result OfflineData
     * 更新表结构 当字段为空时不抛出异常 由业务方处理
     */
    @Throws(Exception::class)
    private fun processBasicInfo(sqLiteMaster: SQLiteMaster, result: OfflineData): Array<TableColumn> {
        // With no columns, an empty array is returned and the table is neither created nor
        // altered.
        val tableColumns = mutableListOf<TableColumn>()
        result.columns.apply {
            if (isNullOrEmpty()) {
                return tableColumns.toTypedArray()
            }
        }
        result.columns.forEach {
            val fieldName = it["name"] as? String ?: ""
            val typeScript = it["typescript"] ?: ""
            if (fieldName.isEmpty()) {
                throw Exception("table ${result.tableName} column name is empty")
            }
            // Every column is created as TEXT. A column is a primary key when its typescript
            // contains "primary key" in any letter case, for example "varchar(20) PRIMARY KEY".
            tableColumns.add(TableColumn(fieldName, TableColumn.Type.TEXT, typeScript.lowercase().contains("primary key")))
        }
        // At least one primary-key column is required, because deletions in processRecord match on
        // the first such column.
        val primaryKeyColumns = tableColumns.filter { it.isPrimaryKey }
        if (primaryKeyColumns.isEmpty()) {
            throw Exception("table ${result.tableName} no primary key")
        }
        // CREATE is used when rebuild is "1" or the table is missing; otherwise the same columns
        // are passed with AUTOINSERT.
        if (result.rebuild == "1" || !sqLiteMaster.isTableExist(result.tableName)) {
            sqLiteMaster.modifyTable(result.tableName, tableColumns.toTypedArray(), ModifyTableType.CREATE)
        } else {
            sqLiteMaster.modifyTable(result.tableName, tableColumns.toTypedArray(), ModifyTableType.AUTOINSERT)
        }
        return tableColumns.toTypedArray()
    }

    @Throws(Exception::class)
    private fun processRecord(sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>) {
        val records = result.records
        val tableName = result.tableName
        if (records.isNullOrEmpty()) {
            return
        }
        // All inserts and deletes for this batch run inside a single transaction callback.
        sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
            override fun exec(master: SQLiteMaster) {
                records.forEach {
                    // A platstatus of "2" marks a deletion keyed by the first primary-key column.
                    // Any other status, including a missing one, leads to an insert-or-replace.
                    val platstatus = it[PLATSTATUS] ?: ""
                    if (platstatus == "2") {
                        // The labelled return skips only the current record, not the whole batch.
                        val primaryColumnName = tableColumns.filter { column -> column.isPrimaryKey }.firstOrNull()?.name ?: return@forEach
                        val primaryKey = it[primaryColumnName]
                        if (primaryKey == null || it.isEmpty()) {
                            return@forEach
                        }
                        master.delete(tableName, mutableMapOf(primaryColumnName to primaryKey))
                    } else {
                        // Each written row carries every known column, and a missing or empty
                        // value becomes an empty string. Record keys that are not among the
                        // columns are dropped.
                        val values = mutableMapOf<String, String>()
                        tableColumns.forEach columns@ { column ->
                            val value = it[column.name]
                            values[column.name] = if (value.isNullOrEmpty()) "" else value
                        }
                        master.insertOrReplace(tableName, values)
                    }
                }
            }
        })
    }

    @Throws(Exception::class)
    private fun processOther(sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>) {
        // The function does nothing when other or its value is null, and only the script and
        // interval keys are acted on.
        val other = result.other ?: return
        val otherValue = other.second ?: return
        when (other.first) {
            SCRIPT -> {
                if (otherValue !is String || otherValue.isEmpty()) {
                    return
                }
                sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
                    override fun exec(master: SQLiteMaster) {
                        // The script is split on every semicolon and each non-empty piece runs as
                        // its own statement, so "A;;B;" runs A and then B.
                        otherValue.split(";").forEach {
                            if (it.isNotEmpty()) {
                                sqLiteMaster.execSQL(it)
                            }
                        }
                    }
                })
            }
            INTERVAL -> {
                // A value that is not a string, or is empty, stores an empty interval on the
                // object's row.
                sqLiteMaster.update("offlineobjectlist", mapOf(INTERVAL to if (otherValue is String && otherValue.isNotEmpty()) otherValue else ""), mapOf(OBJECTCODE to result.objectCode))
            }
        }

    }
}
