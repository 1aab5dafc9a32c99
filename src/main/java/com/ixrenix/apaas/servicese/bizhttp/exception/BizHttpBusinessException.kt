/*
 * Turns a refused HTTP response into an exception that keeps the request URL, headers, status and
 * body, and pulls error_code and error_type out of a JSON body. The constructor reads the body
 * once and chooses the pair; message returns errorCode.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Response
import org.json.JSONObject

class BizHttpBusinessException(response: Response) : Exception(), BizHttpException {
    private val url = response.request.url.toString()
    private val header = response.request.headers.toString()
    /** The HTTP status of the refused response, e.g. "404". */
    val code = response.code.toString()
    /**
     * OkHttp's string() consumes the body, so it cannot be read again after this exception is
     * built.
     */
    private val body = response.body?.string() ?: ""
    var errorCode = ""
        private set
    var errorType = ""
        private set

    override val message: String?
        get() = errorCode

    init {
        errorCode = "";
        errorType = "";
        // An empty body gets the empty-data text. Otherwise the parse-failure pair stays unless
        // valid JSON holds both keys.
        if (body.isNotEmpty()) {
            errorCode = "网络数据无法解析，请联系管理员"
            errorType = "500600999"
            try {
                JSONObject(body).run {
                    if (has("error_code") && has("error_type")) {
                        errorCode = (get("error_code") as? String) ?: "网络错误，请联系管理员"
                        // error_type must be a JSON number: {"error_code":"X","error_type":"42"}
                        // gives errorCode "X" but errorType "500600999".
                        errorType = (get("error_type") as? Int ?: 500600999).toString()
                    }
                }
            } catch (e: Exception) {
                // Invalid JSON lands here and keeps the parse-failure pair set above.
                e.printStackTrace()
            }
        } else {
            errorCode = "网络数据为空，请联系管理员"
            errorType = "500600999"
        }
    }

    override fun toString(): String {
        return try {
            this.toString(mapOf(
                Pair("url", url),
                Pair("header", header),
                Pair("code", code),
                Pair("body", body),
                Pair("errorCode", errorCode),
                Pair("errorType", errorType)
            ))
        } catch (e: Exception) {
            e.printStackTrace()
            super.toString()
        }
    }
}
