/*
 * Fetches the current account's Falcon trace settings in the background and caches them for later
 * readers. falconURIRequest builds a GET address from the biz endpoint and the account's mbCode,
 * then a GlobalScope coroutine sends it, unwraps the body and its "data" object, and stores the
 * data object and a flag. isFalconTrackService and getFalconURIRequestData only read that cache,
 * so until the coroutine finishes they return the last stored values, which start as false and
 * null.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import com.google.gson.JsonObject
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 猎鹰请求类
 */
object FalconAPIRequest {

    private var trackServiceEnabled = false

    private var jsonObject: JsonObject? = null
    private var okResult: BizHttpOKResult? = null

    fun isFalconTrackService(): Boolean {
        return trackServiceEnabled
    }

    fun getFalconURIRequestData(): JsonObject? {
        return jsonObject
    }

    fun falconURIRequest() {
        // 猎鹰URI
        val mbcode = UserInfo.getAccountInfo()?.mbCode ?: ""
        // Without account info mbcode falls back to an empty string, and the request is still
        // sent.
        val URI = BizHttpAddress.getBizEndpoint() + "/ly/api/getTrace?mbcode=" + mbcode
        GlobalScope.launch {
            try {
                okResult =
                    BizHttpRequest.sendBizHttpRequest(
                        URI,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.GET
                    ).waitForResponse().toOKResult()
                val responseJsonObject = getRespData(okResult)
                val dataJsonObject = getDataFromResp(responseJsonObject)
                if (responseJsonObject == null || dataJsonObject == null) {
                    trackServiceEnabled = false
                }
                // The data object is stored before the checks below, so it stays readable even
                // when the flag ends up false.
                jsonObject = dataJsonObject
                // True only when both objects exist, data.state is "1" and the top-level code is
                // "200"; a missing key makes get return null and asString throw, which reaches the
                // catch and clears the flag.
                trackServiceEnabled =
                    dataJsonObject != null && responseJsonObject != null
                            && "1" == dataJsonObject.get("state").asString
                            && "200" == responseJsonObject.get("code").asString
            } catch (e: Exception) {
                e.printStackTrace()
                trackServiceEnabled = false
            }
        }
    }

    /**
     * Returns null instead of throwing when there is no result or the body is not a JSON object.
     */
    private fun getRespData(bizHttpOKResult: BizHttpOKResult?): JsonObject? {
        return try {
            bizHttpOKResult?.dataAsJson()?.asJsonObject ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getDataFromResp(jsonObject: JsonObject?): JsonObject? {
        return try {
            jsonObject?.get("data")?.asJsonObject ?: return null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
