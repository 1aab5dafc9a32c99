/*
 * getResult runs the callback in order: it returns early when no upload is needed, starts the put
 * and waits on its future, then confirms the object exists. Cancellation is checked before the
 * start and after the wait. Cancelled futures become OSSCancelException, OSSException kinds pass
 * through unchanged, and any other failure is wrapped with the object name and file path.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.obs.services.model.PutObjectResult
import java.util.concurrent.CancellationException
import java.util.concurrent.Future

/** One OBS upload: getResult blocks until it ends; cancel may come from another thread. */
class HuaweiAsyncResult(val objectName: String, val filePath: String, val callback: Callback) : OSSAsyncResult {
    @Volatile
    private var canceled = false

    @Volatile
    private var future: Future<PutObjectResult>? = null

    override fun getResult(): Boolean {
        try {
            // Nothing to upload counts as success.
            if (!callback.checkIsNeedPutObject()) return true
            if (canceled) throw OSSCancelException()
            // Stored before waiting so that cancel() on another thread can interrupt it. A cancel
            // that lands before this assignment is caught by the check after get.
            future = callback.putObject()
            future!!.get()
            if (canceled) throw OSSCancelException()
            return callback.checkExistAfterPutObject()
        } catch (e: Exception) {
            // get() on a cancelled future throws CancellationException.
            throw when (e) {
                is CancellationException -> OSSCancelException()
                is OSSException -> e
                else -> OSSCommonException("传输文件至云服务失败", objectName, filePath, e)
            }
        }
    }

    override fun isCanceled(): Boolean = canceled

    override fun cancel() {
        canceled = true
        future?.cancel(true)
    }

    interface Callback {
        fun checkIsNeedPutObject(): Boolean
        fun checkExistAfterPutObject(): Boolean
        fun putObject(): Future<PutObjectResult>
    }
}
