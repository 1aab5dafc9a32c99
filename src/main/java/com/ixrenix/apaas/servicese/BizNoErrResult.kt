/*
 * Wraps a response payload in a BizResult built with BizResult.noError and offers typed views of
 * it: the raw JSONObject, or a Kotlin map, array or string converted recursively from org.json
 * values. The public conversions check the shared cache first and store their output there, so a
 * repeat call of the same kind returns the same object, while a call of another kind replaces it.
 */
package com.ixrenix.apaas.servicese

import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * 此结果类中不包含errno和errmsg
 */
@Deprecated("使用BizHttpOKResult")
class BizNoErrResult(data: Any, val response: Response?, additionalInfo: Any? = null) {

    /**
     * One cache serves all three conversions; a cached object is reused only when it has the
     * requested type.
     */
    val result = BizResult(BizResult.noError, data, additionalInfo)

    /**
     * Reads the payload back from the wrapped BizResult and throws NullPointerException when it is
     * null.
     */
    val data: Any
        get() = result.data!!

    var cache: Any? = null

    fun dataAsJSON(): JSONObject {
        return data as? JSONObject ?: throw ClassCastException("数据格式转换错误")
    }

    fun dataToMap(): Map<String, Any> {
        (cache as? Map<String, Any>)?.also {
            return it
        }
        return dataToMap(data).also { cache = it }
    }

    fun dataToArray(): Array<Any> {
        (cache as? Array<Any>)?.also {
            return it
        }
        return dataToArray(data).also { cache = it }
    }

    fun dataToString(): String {
        (cache as? String)?.also {
            return it
        }
        // A payload that is not a String yields an empty string, which is cached like any other
        // result.
        return dataToString(data).also { cache = it }
    }

    /**
     * Strings, JSON objects and JSON arrays are converted; other values such as numbers, booleans
     * and JSONObject.NULL are returned as they are.
     */
    private fun dataToAny(tData: Any?): Any {
        return when (tData) {
            is String -> dataToString(tData)
            is JSONObject -> dataToMap(tData)
            is JSONArray -> dataToArray(tData)
            else -> tData ?: throw ClassCastException("数据格式转换错误")
        }
    }

    private fun dataToMap(tData: Any?): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        val json = tData as? JSONObject ?: throw ClassCastException("数据格式转换错误")
        // Each value goes through dataToAny, so nesting is kept: {"a":[1,{"b":"x"}]} becomes a map
        // whose "a" entry is an array holding 1 and a map with "b" = "x".
        json.keys().forEach { key ->
            val value = json.get(key)
            result[key] = dataToAny(value)
        }
        return result
    }

    private fun dataToArray(tData: Any?): Array<Any> {
        (tData as? Array<Any>)?.also { return it }
        (tData as? JSONArray)?.also {
            val result = mutableListOf<Any>()
            for (i in 0 until it.length()) {
                val value = it.get(i)
                result.add(dataToAny(value))
            }
            return result.toTypedArray()
        }
        throw ClassCastException("数据格式转换错误")
    }

    private fun dataToString(tData: Any?): String {
        return try {
            tData as? String ?: ""
        } catch (e: ClassCastException) {
            throw ClassCastException("数据格式转换错误")
        }
    }
}
