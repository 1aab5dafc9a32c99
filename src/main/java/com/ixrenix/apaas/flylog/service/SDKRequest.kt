/*
 * Wraps the SDK's server calls: setRequestAddress starts HttpClient with a base address, and
 * initSdk and refreshToken post the app id on WorkThread, parse the response data with Gson and
 * hand the model to a callback. Failures, including an empty response, are printed and reported as
 * a null callback argument.
 */
package com.ixrenix.apaas.flylog.service

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.WorkThread
import com.ixrenix.apaas.flylog.utils.httprequest.HttpClient

internal object SDKRequest {
    fun setRequestAddress(value: String) {
        HttpClient.start(value)
    }

    fun getRequestAddress(): String {
        return ""
    }

    fun initSdk(cb: (InitModel?) -> Unit) {
        WorkThread.execute {
            try {
                val result = HttpClient.post("/api/sdk/init", mapOf("appid" to AppInfo.appId))
                var sls: InitModel? = null
                // When jsonObject is null, or data is not a JsonObject, sls ends up null and the
                // empty-config exception routes the call to cb(null).
                sls = if (result.jsonObject != null) Gson().fromJson(result.data as? JsonObject, InitModel::class.java) else null
                if (sls == null) {
                    throw Exception("empty config")
                }

                cb(sls)
            }catch (e: Exception) {
                e.printStackTrace()
                cb(null)
            }
        }
    }

    fun refreshToken(cb: (SLSTokenModel?) -> Unit) {
        WorkThread.execute {
            try {
                val result = HttpClient.post("/api/sdk/refreshtoken", mapOf("appid" to AppInfo.appId))
                var token: SLSTokenModel? = null
                // Same null handling as initSdk: a missing or non-object payload becomes the
                // empty-token exception and then cb(null).
                token = if (result.jsonObject != null) Gson().fromJson(result.data as? JsonObject, SLSTokenModel::class.java) else null
                if (token == null) {
                    throw Exception("empty token")
                }

                cb(token)
            }catch (e: Exception) {
                e.printStackTrace()
                cb(null)
            }
        }
    }
}
