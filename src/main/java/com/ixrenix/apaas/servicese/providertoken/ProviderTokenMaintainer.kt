/*
 * Keeps one cached ProviderToken for the whole process behind a companion singleton, and fetches a
 * new one from the server when the cache is empty or past its expiration by TrueTimeService time.
 * start reopens the task group and prefetches on a background thread, and stop cancels pending
 * requests and drops the cache.
 */
package com.ixrenix.apaas.servicese.providertoken

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.Dispatcher
import java.text.SimpleDateFormat
import java.util.TimeZone

class ProviderTokenMaintainer private constructor() {

    private var providerToken: ProviderToken? = null
    private val taskGroup = BizTaskGroup()

    /**
     * The whole check-and-fetch runs under the instance lock, so concurrent callers wait and reuse
     * one fresh token instead of each issuing a request.
     */
    internal fun syncGetProviderToken(): ProviderToken? {
        synchronized(this) {
            val token = providerToken
            if (token != null &&
                TrueTimeService.getTime() < transfromTime(token.expiration)
            ) {
                return token
            }
            try {
                this.providerToken = ProviderToken.fromJSON(
                    providerTokenRequest().dataAsJson().asJsonObject
                )

            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return this.providerToken
        }
    }

    private fun providerTokenRequest(): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.getBizURIRequest2("/api/teapi/auth/servtoken")
        }
    }

    private fun start() {
        taskGroup.reset()
    }

    /**
     * Cancelling first aborts any in-flight request before the cache is cleared under the same
     * lock that fetches use.
     */
    private fun stop() {
        taskGroup.cancelAll()
        synchronized(this) {
            this.providerToken = null
        }
    }

    /**
     * Parses the expiration as UTC without fractional seconds or zone suffix; any parse failure
     * yields 0, which makes the token count as expired and refetched on every call.
     */
    private fun transfromTime(time: String): Long {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(time).time
        } catch (e: Exception) {
            0L
        }
    }

    companion object {

        internal val manger = ProviderTokenMaintainer()

        fun start() {
            manger.start()
            Dispatcher.thread {
                manger.syncGetProviderToken()
            }
        }

        fun syncGetProviderToken(): ProviderToken? {
            return manger.syncGetProviderToken()
        }

        fun stop() {
            manger.stop()
        }
    }
}
