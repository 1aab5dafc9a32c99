/*
 * Records a response that could not be parsed, under a fixed message. For toString it captures the
 * request URL, headers, status and, best effort, the body.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Response

class BizHttpResponseException(response: Response, cause: Throwable? = null)
    : Exception("网络请求失败，数据无法被解析", cause), BizHttpException {
    private val url = response.request.url.toString()
    private val header = response.request.headers.toString()
    var code = ""
        private set
    private var body = ""

    init {
        code = response.code.toString()
        // The read is guarded, so a body that fails to load leaves body empty instead of failing
        // construction.
        try {
            body = response.body?.string() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun toString(): String {
        return try {
            this.toString(mapOf(
                    Pair("url", url),
                    Pair("header", header),
                    Pair("code", code),
                    Pair("body", body)
            ))
        } catch (e: Exception) {
            e.printStackTrace()
            super.toString()
        }
    }
}
