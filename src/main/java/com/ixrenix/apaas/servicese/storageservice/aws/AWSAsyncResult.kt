/*
 * Wraps one S3 upload that runs as a Future, so a caller can block for its outcome and cancel it
 * from another thread. getResult runs the Callback steps in order: it decides whether an upload is
 * needed, submits it, waits with Future.get and then confirms that the object exists. No status is
 * checked, so success rests on that final existence check. A cancelled Future is reported as
 * OSSCancelException, SDK failures become OSSCommonException, and the volatile flag and task are
 * shared with cancel.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.model.PutObjectResult
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

import java.util.concurrent.CancellationException
import java.util.concurrent.Future

class AWSAsyncResult(val objectKey: String, val filePath: String, val callback: Callback) : OSSAsyncResult {

    @Volatile
    private var _isCanceled: Boolean = false

    @Volatile
    private var task: Future<PutObjectResult>? = null

    override fun getResult(): Boolean {

        try {
            if (!callback.checkIsNeedPutObject()) {
                return true
            }
            if (_isCanceled) {
                throw OSSCancelException()
            }
            task = callback.putObject()
            try {
                // Errors thrown inside the submitted task arrive wrapped in ExecutionException,
                // which is rethrown and so lands in the else branch below with the generic
                // message.
                task!!.get()
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw OSSCancelException()
                } else {
                    throw e
                }
            }
            // Checked again after get returns because cancel may have raced with completion.
            if (_isCanceled || task!!.isCancelled) {
                throw OSSCancelException()
            }
            return callback.checkExistAfterPutObject()

        } catch (e: Exception) {
            when (e) {
                is AmazonClientException -> {
                    throw OSSCommonException("无法连接云存储服务", objectKey, filePath, e)
                }
                is AmazonServiceException -> {
                    throw OSSCommonException("传输文件至云服务失败", objectKey, filePath, e)
                }
                is OSSException -> {
                    throw e
                }
                is OSSCancelException -> {
                    throw e
                }
                else -> {
                    throw OSSCommonException("传送文件失败", objectKey, filePath, e)
                }
            }
        }
    }

    override fun isCanceled(): Boolean {
        return _isCanceled
    }

    override fun cancel() {
        _isCanceled = true
        // Passing true interrupts the worker thread if the put is already running.
        task?.cancel(true)
    }

    interface Callback {
        fun checkIsNeedPutObject(): Boolean

        fun checkExistAfterPutObject(): Boolean

        fun putObject(): Future<PutObjectResult>
    }
}
