/*
 * Parses a JSON offline-data stream and returns the first element of its resp_data list as a map.
 * It returns null when that list is empty or its first element is not a map, and throws when the
 * top level is not a map holding a resp_data list.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.InputStream

object OfflineDataParserA6 {
    @Throws(Exception::class)
    fun parseOfflineData(inputStream: InputStream): Map<String, Any>? {
        try {
            val data = JSONParser.parse(inputStream)
            if (data !is Map<*, *> || data["resp_data"] !is List<*>) {
                throw Exception("离线数据格式错误")
            }
            val respData = data["resp_data"] as List<*>
            return respData.firstOrNull() as? Map<String, Any>
        } catch (e: Exception) {
            throw e
        }
    }
}
