/*
 * Runs business HTTP calls as a cancellable BizTask. Each call may first refresh the login token
 * through the task group. Then, under the object's lock, it checks for cancellation and records
 * the started BizHttpTask before blocking on its response. Because cancel() takes the same lock, a
 * cancel either arrives first and the call throws BizTaskCancelException, or arrives later and
 * stops the recorded task. The "2" methods and the header overload prefix
 * BizHttpAddress.bizEndpoint and return BizHttpOKResult, while the deprecated ones return
 * BizNoErrResult.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpResponse
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.refreshtoken.RefreshToken

class BizServiceTask(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {

    /**
     * Holds the most recently started request, which is the one cancel() stops; each call
     * overwrites it.
     */
    var task: BizHttpTask? = null

    @Deprecated("Deprecated")
    private fun postBizURIRequestOriResult(uri: String, body: Any): BizHttpResponse {
        // These are substring tests, so any URI containing one of these fragments skips the
        // refresh; the value the refresh returns is not used here.
        if (!uri.contains("unbind") &&
            !uri.contains("/api/auth/login") &&
            !uri.contains("/api/auth/smscode") &&
            !uri.contains("/api/auth/smslogin") &&
            !uri.contains("/api/auth/pwd") && RefreshToken.isNeedRefreshToken()) {
            bizTaskGroup.request(RefreshToken::class) {
                it.refreshToken()
            }
        }

        synchronized(this) {
            if (isCanceled()) {
                throw BizTaskCancelException()
            }
            task = BizHttpRequest.postBizURIRequest(uri, body)
        }
        return task!!.waitForResponse()
    }

    @Deprecated("使用postBizURIRequest2")
    fun postBizURIRequest(uri: String, body: Any): BizNoErrResult {
        return postBizURIRequestOriResult(uri, body).toNoErrResult()
    }

    @Deprecated("Deprecated")
    private fun getBizURIRequestOriResult(uri: String): BizHttpResponse {
        // Unlike the POST variant, this excludes no URI from the refresh.
        if (RefreshToken.isNeedRefreshToken()) {
            bizTaskGroup.request(RefreshToken::class) {
                it.refreshToken()
            }
        }

        synchronized(this) {
            if (isCanceled()) {
                throw BizTaskCancelException()
            }
            task = BizHttpRequest.getBizURIRequest(uri)
        }
        return task!!.waitForResponse()
    }

    @Deprecated("使用getBizURIRequest2")
    fun getBizURIRequest(uri: String): BizNoErrResult {
        return getBizURIRequestOriResult(uri).toNoErrResult()
    }

    fun postBizURIRequest2(uri: String, body: Any): BizHttpOKResult {
        return postBizURIRequest(uri, BizHttpHeader.makeHeader(), body)
    }

    fun postBizURIRequest(uri: String, header: Map<String, String>, body: Any): BizHttpOKResult {
        return sendHttpRequest(BizHttpAddress.bizEndpoint + uri, header, BizHttpMethod.POST, body).toOKResult()
    }

    fun getBizURIRequest2(uri: String): BizHttpOKResult {
        return sendHttpRequest(BizHttpAddress.bizEndpoint + uri, BizHttpHeader.makeHeader(), BizHttpMethod.GET).toOKResult()
    }

    fun sendHttpRequest(url: String, header: Map<String, String>, method: BizHttpMethod, body: Any? = null): BizHttpResponse {
        val realHeader = updateHeader(url, header)

        synchronized(this) {
            if (isCanceled()) {
                throw BizTaskCancelException()
            }
            task = BizHttpRequest.sendBizHttpRequest(url, realHeader, method, body)
        }
        return task!!.waitForResponse()
    }

    private fun updateHeader(uri: String, oldHeader: Map<String, String>): Map<String, String> {
        // Only headers that already carry a "token" key are refreshed, and the caller's map is
        // never changed. For example, {"token" to old, "a" to "b"} returns a new map with "token"
        // set to the value the refresh request returned and "a" kept. Here uri is the full URL,
        // and the substring checks match it as well.
        if (!uri.contains("unbind") &&
            !uri.contains("/api/auth/login") &&
            !uri.contains("/api/auth/smscode") &&
            !uri.contains("/api/auth/smslogin") &&
            !uri.contains("/api/auth/pwd") &&
            oldHeader.containsKey("token") && RefreshToken.isNeedRefreshToken()) {
            val token = bizTaskGroup.request(RefreshToken::class) {
                it.refreshToken()
            }
            return oldHeader.toMutableMap().apply {
                put("token", token)
            }
        }
        return oldHeader
    }

    override fun cancel() {
        synchronized(this) {
            setCanceled(true)
            task?.cancel()
        }
    }

}
