/*
 * Streams a JSON response, skipping every top-level property except resp_data, and parses that
 * array into OfflineData items. While parsing, it reports progress to a Callback each time
 * columns, a batch of records or any other property is read. Before each report, the item's
 * process field is set to the matching stage, and the same partly filled item is passed each time.
 * Fields that appear later in the JSON are not yet set when an earlier report fires. The returned
 * list is whatever parseArray yields for resp_data, or empty when that property is absent.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.InputStream

/**
 * 离线数据管理
 */
object OfflineDataParser {

    @Throws(Exception::class)
    fun parseOfflineData(inputStream: InputStream, callback: Callback): List<OfflineData> {
        try {
            var parseResult = listOf<OfflineData>()
            JSONParser.start(inputStream) { reader ->
                reader.forEachObject {
                    //skip the value of any property other than "resp_data", then parse the array
                    if (it.nextName() != "resp_data") {
                        // Skipping the value keeps the reader positioned at the next property
                        // name.
                        it.skipValue()
                        return@forEachObject
                    }
                    parseResult = it.parseArray(OfflineData::class) { reader, result, propertyName ->
                        when(propertyName) {
                            "tablename" -> {
                                // Scalar fields fall back to an empty string when the value is not
                                // a string.
                                result.tableName = reader.parseObject() as? String ?: ""
                            }
                            "servertimestamp" -> {
                                result.serverTimestamp = reader.parseObject() as? String ?: ""
                            }
                            "columns" -> {
                                result.columns = reader.parseArray() as? List<Map<String, String>> ?: listOf()
                                // Only fields that appeared before columns in the JSON are filled
                                // when this report fires.
                                result.process = Process.BasicInfo
                                callback.parsingResult(result)
                            }
                            "objectcode" -> {
                                result.objectCode = reader.parseObject() as? String ?: ""
                            }
                            "rebuild" -> {
                                result.rebuild = reader.parseObject() as? String ?: ""
                            }
                            "records" -> {
                                // Each time this lambda runs, records is replaced by the delivered
                                // list and the callback fires again. A consumer must therefore
                                // finish with one delivery before the next one overwrites it.
                                reader.parseArray(1000) { list ->
                                    result.records = (list as List<Map<String, String>>?) ?: listOf()
                                    result.process = Process.Records
                                    callback.parsingResult(result)
                                }
                            }
                            else -> {
                                // Any other property, such as script, is stored as a name and
                                // string pair, with an empty string for non-string values. The
                                // previous pair is replaced.
                                result.other = Pair(propertyName, reader.parseObject() as? String ?: "")
                                result.process = Process.Other
                                callback.parsingResult(result)
                            }
                        }
                    }
                }
            }
            return parseResult
        } catch (e: Exception) {
            throw e
        }
    }


    /**
     * Every call passes the same mutable OfflineData, and its process field tells which part has
     * just been read.
     */
    interface Callback {
        @Throws(Exception::class)
        fun parsingResult(result: OfflineData)
    }
}
