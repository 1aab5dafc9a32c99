/*
 * Carries one file's storage key, time string and local path, plus an isTrick string, for upload
 * calls. It can be built from explicit values, from a Gson JsonObject or from a map, where several
 * key spellings are accepted and anything missing or not a string becomes "". toMap turns it back
 * into a string map.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.google.gson.JsonObject

// 文件信息传输类
class UploadFileInfo {

    /**
     * dateTime 上传时间
     * filePath 上传文件路径，本地文件
     * storage 文件存储标识
     */
    constructor(storage: String, dateTime: String, filePath: String, isTrick:String) {
        this.dateTime = dateTime
        this.filePath = filePath
        this.storage = storage
        this.isTrick = isTrick
    }

    /**
     * Leaves the storage key empty.
     */
    constructor(dateTime: String, filePath: String) : this("", dateTime, filePath, "")

    constructor(storage: String, dateTime: String, filePath: String) : this(storage, dateTime, filePath, "")

    var isTrick = ""
    val dateTime: String
    val filePath: String
    val storage: String

    /**
     * This constructor does not delegate to the four-value one, so isTrick keeps its initial "".
     */
    constructor(jsonObject: JsonObject) {
        val obj: MutableMap<String, Any> = mutableMapOf()
        jsonObject.keySet().forEach {
            try {
                // Values whose asString throws, such as nested objects or arrays, are skipped
                // silently.
                val value = jsonObject[it].asString
                obj[it] = value
            } catch (e: Exception) {
            }
        }
        // The first key found wins: with {"dateTime":"x","date":"y"} the time is "x".
        val datetime = obj["datetime"] ?: obj["dateTime"] ?: obj["date"]
        val filepath = obj["filepath"] ?: obj["filePath"]
        val storage = obj["storage"]
        this.dateTime = datetime as? String ?: ""
        this.filePath = filepath as? String ?: ""
        this.storage = storage as? String ?: ""
    }

    constructor(map: Map<String, Any>) {
        val datetime = map["datetime"] ?: map["dateTime"] ?: map["date"]
        val filepath = map["filepath"] ?: map["filePath"]
        val storage = map["storage"]
        // A non-String value, such as a number, becomes "" rather than being converted.
        this.dateTime = datetime as? String ?: ""
        this.filePath = filepath as? String ?: ""
        this.storage = storage as? String ?: ""
    }

    /**
     * 获取文件名称
     */
    fun getFileName(): String {
        return filePath.substringAfterLast("/")
    }

    /**
     * 得到一个上传的参数
     */
    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = mutableMapOf()
        // The keys are written in the lower-case spellings that the JSON and map constructors
        // check first, so a toMap result can be read back by them, though those constructors do
        // not read isTrick.
        map["datetime"] = this.dateTime
        map["filepath"] = this.filePath
        map["storage"] = this.storage
        map["isTrick"] = this.isTrick.toString()
        return map
    }
}
