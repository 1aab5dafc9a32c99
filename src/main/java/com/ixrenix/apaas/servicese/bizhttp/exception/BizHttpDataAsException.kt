/*
 * Wraps a failure to turn a response into expected data. It keeps the caller's message and cause
 * plus the request URL, headers and status for toString, and never reads the body.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Response

class BizHttpDataAsException(
        message: String,
        response: Response,
        cause: Throwable? = null
) : Exception(message, cause), BizHttpException {
    private val url = response.request.url.toString()
    private val header = response.request.headers.toString()
    private val code = response.code.toString()

    override fun toString(): String {
        return try {
            this.toString(mapOf(
                Pair("url", url),
                Pair("header", header),
                Pair("code", code)
            ))
        } catch (e: Exception) {
            e.printStackTrace()
            super.toString()
        }
    }
}
