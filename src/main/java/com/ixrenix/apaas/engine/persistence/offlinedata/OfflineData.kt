package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * One offline object as the server sends it: its table, columns and records, and the other
 * values (script, interval) that come with it. [process] tells how far parsing has come.
 */
class OfflineData {
    var tableName: String = ""
    var serverTimestamp: String = ""
    var objectCode: String = ""
    var rebuild: String = ""
    var columns: List<Map<String, String>> = listOf()
    var records: List<Map<String, String>> = listOf()
    var other: Pair<String, Any?>? = null
    val allOther: MutableMap<String, Any?> = mutableMapOf()
    var process: Process = Process.Prepare
}
