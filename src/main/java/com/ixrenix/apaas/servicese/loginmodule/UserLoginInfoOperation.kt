/*
 * Fetches an account's login history, its devices and the system configuration from backend
 * endpoints, and turns each JSON reply into plain values for the caller. Each public method starts
 * a coroutine on GlobalScope and makes its request through the shared taskGroup inside it. It then
 * posts either the result or the caught exception to its handler on Dispatchers.Main. The
 * system-config call also rewrites the USER_SYS_CONFIG preference store with one entry per config
 * key. cancel() hands off to taskGroup.cancelAll().
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class UserLoginInfoOperation {
    /**
     * Preference file name used both to clear and to write config entries in getSysConfig, so both
     * calls hit the same store.
     */
    val USER_SYS_CONFIG = "USER_SYS_CONFIG"
    /**
     * Shared by all three request helpers, so cancel() acts on requests from every operation.
     */
    val taskGroup = BizTaskGroup()

    fun cancel() {
        taskGroup.cancelAll()
    }

    /**
     * 获取登录历史
     */
    fun getDeviceHistory(
        accountCode: String,
        completionHandler: (BizResult<List<Map<String, String>>>) -> Int
    ) {
        // Parsing happens off the main thread, and the handler is called once, on
        // Dispatchers.Main, with either the list or the exception.
        GlobalScope.launch {
            try {
                // The cast throws if the reply's data is not a JSONArray, and the catch branch
                // then reports the error rather than a partial list.
                val result = (getDeviceHistoryRequest(accountCode).data) as JSONArray
                val data: MutableList<Map<String, String>> = ArrayList()
                for (i in 0 until result.length()) {
                    val item: MutableMap<String, String> = LinkedHashMap()
                    // JSONObject.get throws for a missing key, so every record must carry all four
                    // fields. Values are stringified with toString().
                    item["deviceinfo"] = (result.get(i) as JSONObject).get("deviceinfo").toString()
                    item["sysversion"] = (result.get(i) as JSONObject).get("sysversion").toString()
                    item["createtime"] = (result.get(i) as JSONObject).get("createtime").toString()
                    item["devicetype"] = (result.get(i) as JSONObject).get("devicetype").toString()
                    data.add(item)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // The Int that completionHandler returns is ignored.
                    completionHandler(BizResult(BizResult.noError, data))
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(ex = e))
                }
            }
        }
    }

    private fun getDeviceHistoryRequest(accountCode: String): BizNoErrResult {
        val args = mapOf("accountcode" to accountCode)
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest("/api/teapi/rolepermission/account/getDeviceHistory", args)
        }
    }


    /**
     * 获取设备信息
     */
    fun getDevices(
        accountCode: String,
        completionHandler: (BizResult<List<Map<String, String>>>) -> Int
    ) {
        GlobalScope.launch {
            try {
                val result = (getDevicesRequest(accountCode).data) as JSONArray
                val data: MutableList<Map<String, String>> = ArrayList()
                for (i in 0 until result.length()) {
                    val item: MutableMap<String, String> = LinkedHashMap()
                    item["deviceinfo"] = (result.get(i) as JSONObject).get("deviceinfo").toString()
                    // Unlike deviceinfo, updatetime is optional. For example, the record
                    // {"deviceinfo":"x"} yields deviceinfo "x" and updatetime "".
                    if ((result.get(i) as JSONObject).has("updatetime")) {
                        item["updatetime"] = (result.get(i) as JSONObject).get("updatetime").toString()
                    } else {
                        item["updatetime"] = ""
                    }
                    data.add(item)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, data))
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(ex = e))
                }
            }
        }
    }

    private fun getDevicesRequest(accountCode: String): BizNoErrResult {
        val args = mapOf("accountcode" to accountCode)
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/getDevices", args)
        }
    }


    /**
     * 查询系统配置
     */
    fun getSysConfig(completionHandler: (BizResult<String>) -> Unit) {
        GlobalScope.launch {
            try {
                // The store is cleared before the request is made, so a failed request or a failed
                // parse leaves no saved config entries.
                SPHelper.clear(ApplicationContext.context, USER_SYS_CONFIG)
                val result = getSysConfigRequest()
                // Parsed here, so a malformed response is reported through the catch below.
                val pl_globalconfig =
                    (result.data as JSONObject).getJSONArray("pl_globalconfig")
                // Entries are written in array order, so if a key repeats, the last configjson
                // wins.
                for (i in 0 until pl_globalconfig.length()) {
                    val item = (result.data as JSONObject).getJSONArray("pl_globalconfig")
                        .getJSONObject(i)
                    val key = item.getString("key")
                    val configJson = item.getString("configjson")
                    // Each key maps to its raw configjson string, which is stored unparsed.
                    SPHelper.putString(USER_SYS_CONFIG, key, configJson)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // The handler receives the whole response data serialized back to a string,
                    // not only the pl_globalconfig array.
                    completionHandler(BizResult(BizResult.noError, result.data.toString()))
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(ex = e))
                }
            }
        }
    }

    private fun getSysConfigRequest(): BizNoErrResult {
        // The body is sent as this literal string, with configtype "2" nested under
        // pl_globalconfig.
        val args = "{pl_globalconfig: {configtype: \"2\"}}"
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest("/api/teapi/dy-biz/1038977060778938467/1038977060778938464", args)
        }

    }
}
