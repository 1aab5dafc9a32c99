/*
 * Synchronizes local offline data tables with server responses and keeps the offlineobjectlist
 * index table up to date. updateOfflineData requests one object's data and streams it through a
 * parser whose callback handles each parsed chunk according to its process kind. A basic info
 * chunk creates or alters the table and returns its column set; record chunks are then written or
 * deleted using that column set; other chunks run SQL scripts or store an interval.
 * updateOfflineDataListIndex reconciles the index with the server's object list and drops the
 * tables of removed codes, and selectOfflineDataListIndex reads the index back.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.IN
import com.ixrenix.apaas.utils.sqlite.ModifyTableType
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import com.ixrenix.apaas.utils.sqlite.SQLiteValue
import com.ixrenix.apaas.utils.sqlite.TableColumn
import com.ixrenix.apaas.utils.sqlite.isTableExist
import com.ixrenix.apaas.utils.sqlite.modifyTable
import java.util.Locale

object OfflineDataOperator {
    fun updateOfflineData(
        taskGroup: BizTaskGroup,
        sqLiteMaster: SQLiteMaster,
        param: Map<String, String>
    ){
        // The span is nullable, and every use goes through ?., so the sync runs the same when no
        // span is created.
        val span = FlyEye.makeThreadLocalSpan("updateOfflineData")
        span?.setAttribute(param)
        try {
            val dataApiResult = OfflineDataAPIRequest.requestOfflineData(taskGroup, arrayOf(param))
            val dataInputStream = dataApiResult.dataAsInputStrem()
            // Tables are changed from inside the callback; afterwards only the first element of
            // the parse result is used, to stamp the index row.
            var resultData = OfflineDataParser.parseOfflineData(dataInputStream,object :OfflineDataParser.Callback{
                // State shared across callbacks: BasicInfo sets it, and Records and Other read it.
                // It starts empty, so records handled before any basic info see no columns.
                private var tableColumns: Array<TableColumn> = arrayOf()
                override fun parsingResult(result: OfflineData) {
                    when(result.process){
                        Process.BasicInfo -> tableColumns = processBasicInfo(sqLiteMaster,result)
                        Process.Records -> processRecord(sqLiteMaster,result, tableColumns)
                        Process.Other -> processOther(sqLiteMaster,result, tableColumns)
                        else -> {}
                    }
                }
            }).firstOrNull()

            // The row is matched by objectcode; lastupdatetime falls back to an empty string when
            // the timestamp cannot be formatted.
            if (resultData!= null){
                //将最后更新服务器时间更新
                sqLiteMaster.update("offlineobjectlist",mapOf(
                    "tablename" to resultData.tableName,
                    "servertimestamp" to resultData.serverTimestamp,
                    "lastupdatetime" to (formatTimestamp(resultData.serverTimestamp,DateFormat.yMdHms) ?: "")),mapOf(
                    "objectcode" to resultData.objectCode
                ))
            }

        }catch (e: Exception){
            // The error is recorded on the span and rethrown to the caller; the finally block ends
            // the span on both the success and failure paths.
            span?.recordException(e)?.setErrorStatus()
            throw e
        }finally {
            span?.end()
        }
    }

    /**
     * Every column is stored as TEXT. If columns is null or empty, an empty array is returned and
     * the table is not touched.
     */
    private fun processBasicInfo(sqLiteMaster: SQLiteMaster, result: OfflineData): Array<TableColumn> {
        val tableColumns = mutableListOf<TableColumn>()
        val columns = result.columns ?: return tableColumns.toTypedArray()
        if (columns.isEmpty()) return tableColumns.toTypedArray()
        columns.forEach {
            // A missing or non-string name becomes "", which triggers the exception below.
            val columnName = it["name"] as? String ?: ""
            val typeScript = it["typescript"] ?: ""
            if (columnName.isEmpty()) {
                throw Exception("table ${result.tableName} column name is empty")
            }
            // A column is a key when its typescript contains "primary key" in any case; for
            // example, "varchar(32) PRIMARY KEY" qualifies.
            val isPrimaryKey = typeScript.lowercase(Locale.getDefault()).contains("primary key")
            tableColumns.add(TableColumn(columnName, TableColumn.Type.TEXT, isPrimaryKey))
        }
        //判断是否有主键
        val primaryKeys = tableColumns.filter { it.isPrimaryKey }
        if (primaryKeys.isEmpty()) {
            throw Exception("table ${result.tableName} no primary key")
        }
        //处理重构和更新+创建表
        val isRebuild = result.rebuild == "1"
        // A rebuild flag of "1", or a missing table, leads to CREATE; otherwise the existing table
        // is altered with AUTOINSERT.
        if (!isRebuild && sqLiteMaster.isTableExist(result.tableName)) {
            //更新表
            sqLiteMaster.modifyTable(
                result.tableName,
                tableColumns.toTypedArray(),
                ModifyTableType.AUTOINSERT
            )
        } else {
            //创建表
            sqLiteMaster.modifyTable(
                result.tableName,
                tableColumns.toTypedArray(),
                ModifyTableType.CREATE
            )
        }
        return tableColumns.toTypedArray()
    }

    /**
     * All records are written inside one transaction. For columns [id, name], the record {id: "7"}
     * becomes the row {id: "7", name: ""}, and any fields that are not known columns are dropped.
     */
    private fun processRecord(
        sqLiteMaster: SQLiteMaster,
        result: OfflineData,
        tableColumns: Array<TableColumn>
    ) {
        val records = result.records ?: return
        val tableName = result.tableName
        if (records.isEmpty()) return
        sqLiteMaster.execTransaction { master ->
            records.forEach {
                // A platstatus of "2" marks a deletion; any other value, or a missing one, leads
                // to an upsert.
                val platformStatus = it["platstatus"] ?: ""
                if (platformStatus == "2") {
                    //删除数据
                    val primaryKeyColumns = tableColumns.filter { it.isPrimaryKey }
                    // Only the first primary key column is used to match the row; first() throws
                    // when the column set has no key, for example when no basic info has been
                    // processed.
                    val primaryKey = primaryKeyColumns.first().name
                    val primaryKeyValue = it[primaryKey]
                    // The delete is skipped when the record lacks the key value.
                    if (primaryKeyValue != null && it.isNotEmpty()) {
                        master.delete(tableName, mutableMapOf(primaryKey to primaryKeyValue))
                    }
                } else {
                    val row = mutableMapOf<String, String>()
                    tableColumns.forEach { column ->
                        val value = it[column.name]
                        row[column.name] = if (value.isNullOrEmpty()) "" else value
                    }
                    //新增或者更新数据
                    master.insertOrReplace(tableName, row)
                }
            }
        }
    }

    /**
     * other is a key/value pair; keys other than "script" and "interval" are ignored.
     */
    private fun processOther(
        sqLiteMaster: SQLiteMaster,
        result: OfflineData,
        tableColumns: Array<TableColumn>
    ) {
        val other = result.other ?: return
        val key = other.first ?: return
        val value = other.second ?: return
        if (key == "script") {
            if (value !is String || value.isEmpty()) return
            sqLiteMaster.execTransaction {
                val delimiter = ";"
                // "A;B;" splits into ["A", "B", ""]; the empty trailing piece is skipped below.
                val script = value.split(delimiter)
                script.forEach {
                    if (it.isNotEmpty()) {
                        sqLiteMaster.execSQL(it)
                    }
                }
            }
        } else if (key == "interval") {
            // A non-string or empty value stores "" as the object's interval.
            sqLiteMaster.update("offlineobjectlist",mapOf("interval" to if (value is String && value.isNotEmpty()) value else ""),mapOf(
                "objectcode" to result.objectCode
            ))
        }
    }

    /**
     * Reads the index for every object. An empty servertimestamp is reported as "0".
     */
    fun selectOfflineDataListIndex(sqLiteMaster: SQLiteMaster): List<OfflineObjectIndex>{
        val result = sqLiteMaster.select("offlineobjectlist",arrayOf("objectcode","offlinemodelname","servertimestamp"))
        val offlineObjectIndex = mutableListOf<OfflineObjectIndex>()
        result.forEach {
            val objectCode = SQLiteValue.toString(it["objectcode"])
            val offlineModelName = SQLiteValue.toString(it["offlinemodelname"])
            val serverTimestamp: String = if (SQLiteValue.toString(it["servertimestamp"]).isEmpty()){
                "0"
            }else{
                SQLiteValue.toString(it["servertimestamp"])
            }
            offlineObjectIndex.add(OfflineObjectIndex(objectCode,offlineModelName,serverTimestamp))
        }
        return offlineObjectIndex
    }
    fun updateOfflineDataListIndex(
        taskGroup: BizTaskGroup,
        sqLiteMaster: SQLiteMaster){
        try {
            // A response that is not a list is treated as empty, so every local code except the
            // region code is marked for deletion.
            val offlineList = OfflineDataAPIRequest.requestOfflineDataList(taskGroup).dataAsList() as? List<Map<String, Any?>> ?: listOf()
            val localOfflineList = sqLiteMaster.select("offlineobjectlist",arrayOf("objectcode","tablename"))
            val needDeleteOfflineTableList = mutableListOf<String>()
            // Collects the local codes that do not appear in the server list.
            localOfflineList.forEach { localOfflineMap->
                val localOfflineCode = SQLiteValue.toString(localOfflineMap["objectcode"])
                var isFind = false
                offlineList.forEach { offlineMap ->
                    val offlineCode = offlineMap["objectcode"] as? String ?: ""
                    if (localOfflineCode == offlineCode){
                        isFind = true
                        return@forEach
                    }
                }
                if (!isFind){
                    needDeleteOfflineTableList.add(localOfflineCode)
                }
            }
            // this object code is always kept locally
            needDeleteOfflineTableList.remove(OfflineDataManager.plRegionCode)
            // Deleting stale entries, dropping their tables and adding new codes all happen in one
            // transaction.
            sqLiteMaster.execTransaction { master ->
                if (needDeleteOfflineTableList.isNotEmpty()){
                    master.delete("offlineobjectlist",IN("objectcode",needDeleteOfflineTableList.toTypedArray()))
                    // Each removed code's table name comes from the local select made before the
                    // delete; rows with an empty name drop nothing.
                    needDeleteOfflineTableList.forEach { objectCode->
                        localOfflineList.forEach { map->
                            if (map["objectcode"] == objectCode){
                                val tableName = SQLiteValue.toString(map["tablename"])
                                if (tableName.isNotEmpty()){
                                    master.dropTable(tableName)
                                }
                            }
                        }
                    }
                }
                // Existing index rows are left as they are when the insert conflicts, so their
                // table name and timestamp survive and only new codes are added.
                offlineList.forEach {
                    val contentValues = HashMap<String,String?>()
                    contentValues["objectcode"] = it["objectcode"] as? String ?: ""
                    contentValues["offlinemodelname"] = it["offlinemodelname"] as? String ?: ""
                    master.insertOrIgnore("offlineobjectlist",contentValues)
                }
            }
        }catch (e: Throwable){
            throw e
        }
    }

}
