/*
 * Wraps a parsed JSON reply, or nothing when built by fail(). It reads the reply's result flag and
 * data field, and can convert the data to a given class with Gson.
 */
package com.ixrenix.apaas.flylog.utils.httprequest

import com.google.gson.Gson
import com.google.gson.JsonObject

class Result(val jsonObject: JsonObject? = null) {
    companion object {
        fun fail() : Result{
            return Result()
        }

    }

    val result : Boolean
        get() {
            // Only a missing JSON object yields false. Otherwise the value under the "result" key
            // is read as a boolean.
            val j = jsonObject ?: return false
            return j["result"].asBoolean
        }

    val data : Any?
        get() {
            val j = jsonObject ?: return null
            return j["data"]
        }

    inline fun <reified T : Any>  dataTo(): T?{
        jsonObject ?: return null
        val d = data ?: return null
        // Returns null unless data is a JSON object. Arrays and primitives also give null, because
        // only objects are converted.
        return (d as? JsonObject)?.run {
            Gson().fromJson(this, T::class.java)
        }
    }

}
