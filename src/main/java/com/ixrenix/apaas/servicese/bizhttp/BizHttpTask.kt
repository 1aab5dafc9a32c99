/*
 * Wraps one OkHttp call so that any Exception it raises reaches callers either as a cancel or as a
 * BizHttp exception that carries the request URL.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDNSException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Call

/** One prepared HTTP call: waitForResponse() runs it on the calling thread, cancel() aborts it. */
class BizHttpTask(private val call: Call) {

    fun waitForResponse(): BizHttpResponse {
        // The URL is read before execute so each mapped exception can name it.
        val url = call.request().url.toString()
        try {
            return BizHttpResponse(call.execute())
        } catch (e: Exception) {
            // Checked first because a cancelled call fails with an ordinary exception, which the
            // mapping below would otherwise report as a network failure.
            if (call.isCanceled()) throw BizHttpCancelException()
            throw when (e) {
                is SocketTimeoutException -> BizHttpTimeoutException(url, e)
                is UnknownHostException -> BizHttpDNSException(url, e)
                is ConnectException -> BizHttpConnectException(url, e)
                else -> BizHttpRequestException(url, e)
            }
        }
    }

    fun cancel() {
        call.cancel()
    }
}
