/*
 * Wraps the Future<Boolean> of a background upload so callers can wait for it, check it or cancel
 * it, and turns Java's cancellation into BizHttpCancelException.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AzureAsyncResult(val resultFuture: Future<Boolean>): OSSAsyncResult {

    override fun getResult(): Boolean = try {
            // Blocks for at most 16 seconds. A timeout arrives as TimeoutException and an upload
            // failure as ExecutionException, and the catch rethrows both unchanged.
            val result = resultFuture.get(16, TimeUnit.SECONDS)
            if(resultFuture.isCancelled) throw BizHttpCancelException()
            result
        } catch (exception: Exception) {
            if (exception is CancellationException)
                throw BizHttpCancelException()
            else
                throw exception
        }

    override fun isCanceled(): Boolean = resultFuture.isCancelled

    override fun cancel() {
        resultFuture.cancel(true)
    }

}
