/*
 * Performs a single token refresh as a cancellable task: it requests a new token with the stored
 * refresh token, reads the new token, refresh token and expiry from the response map, reports the
 * expiry, and writes all three to TokenStore. isNeedRefreshToken decides from the stored expiry
 * whether under five minutes remain.
 */
package com.ixrenix.apaas.servicese.refreshtoken

import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import java.util.Date

class RefreshToken(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {

    var task: BizHttpTask? = null

    fun refreshToken(): String {
        val url = "/api/auth/refreshtoken?refreshtoken=${TokenStore.refreshToken}"
        // Checking the cancel flag and assigning task under the lock that cancel uses means cancel
        // either stops the request before it starts or cancels the assigned task.
        synchronized(this) {
            if (isCanceled()) {
                throw BizHttpCancelException()
            }
            this.task = BizHttpRequest.getBizURIRequest(url)
        }
        // The wait runs outside the lock so cancel can enter and cancel the task while this thread
        // blocks.
        val map = task!!.waitForResponse().toOKResult().dataAsMap()

        @Suppress("UNCHECKED_CAST")
        val refreshToken = map["refreshtoken"] as String

        @Suppress("UNCHECKED_CAST")
        val token = map["token"] as String

        @Suppress("UNCHECKED_CAST")
        val tokenExpires = map["tokenexpires"] as String

        FlyEye.sendProbeAsync {
            CustomProbe("refreshtoken", mutableMapOf(
                "newTokenExpires" to tokenExpires
            ))
        }

        // The store happens only after all three values were read, so TokenStore is never left
        // with a mix of old and new values.
        TokenStore.store(
            token = token,
            tokenExpires = tokenExpires,
            refreshToken = refreshToken
        )
        return token
    }

    override fun cancel() {
        synchronized(this) {
            setCanceled(true)
            this.task?.cancel()
        }
    }

    companion object {


        /**
         * Throws if any stored value is empty; expires is read as epoch milliseconds, e.g. an
         * expiry 240000 ms ahead gives 240 seconds, below 300, so it returns true.
         */
        fun isNeedRefreshToken(): Boolean {
            val token = TokenStore.token
            val expires = TokenStore.tokenExpires
            val refreshToken = TokenStore.refreshToken
            if (token.isEmpty() || expires.isEmpty() || refreshToken.isEmpty()) {
                throw Exception("token为空，无法校验token有效性")
            }
            return (expires.toLong() - Date().time) / 1000 < 5 * 60
        }
    }
}
