/*
 * A single bridge message, read from a map or written to JSON, with params carried under the key
 * data.
 */
package com.ixrenix.apaas.widget.bridge

import com.google.gson.Gson

/**
 * One bridge message; on the JS side the params travel as "data".
 */
class MessageModel() {
    var handlerName: String? = null
    var jsResponseID: String? = null
    var nativeResponseID: String? = null
    var params: Any? = null

    constructor(map: Map<*, *>) : this() {
        handlerName = map["handlerName"] as? String
        jsResponseID = map["jsResponseID"] as? String
        nativeResponseID = map["nativeResponseID"] as? String
        // Names and ids that are not strings in the map become null.
        params = map["data"]
    }

    fun toJson(): String {
        val map = LinkedHashMap<String, Any?>()
        // Null names and ids are left out of the map, while data is put in every time.
        handlerName?.let { map["handlerName"] = it }
        jsResponseID?.let { map["jsResponseID"] = it }
        nativeResponseID?.let { map["nativeResponseID"] = it }
        map["data"] = params
        return Gson().toJson(map)
    }
}
