/*
 * Shares one Gson instance to turn objects into JSON text and back, and tells whether text parses
 * as a JSON array, with null or malformed text giving false.
 */
package com.ixrenix.apaas.utils

import com.google.gson.Gson
import com.google.gson.JsonParser

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJsonString(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> gsonToBean(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    @JvmStatic
    fun isJsonArray(json: String?): Boolean = try {
        json != null && JsonParser.parseString(json).isJsonArray
    } catch (e: Exception) {
        false
    }
}
