/*
 * Wraps one Alibaba OSS upload as a blocking result that another thread can cancel. getResult asks
 * the Callback, in order, whether an upload is needed, starts it and waits on the task. It then
 * either confirms the object through the Callback or turns the status and response into an error.
 * The volatile flag and task are shared between getResult and cancel, and a cancel can arrive
 * before, during or after the upload starts, so the flag is checked on both sides of the wait.
 * Failures leave as OSSCommonException with a message per cause, while OSSException and
 * OSSCancelException are rethrown unchanged.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import java.net.HttpURLConnection

class AliYunAsyncResult(val objectKey: String, val filePath: String, val callback: Callback) : OSSAsyncResult {

    @Volatile
    private var _isCanceled: Boolean = false

    @Volatile
    private var task: OSSAsyncTask<OSSResult>? = null
    override fun getResult(): Boolean {
        var putObjectResult: OSSResult? = null
        try {
            // A false answer means nothing needs uploading, and that counts as success without
            // starting a task.
            if (!callback.checkIsNeedPutObject()) {
                return true
            }
            if (_isCanceled) {
                throw OSSCancelException()
            }
            task = callback.putObject()
            // Blocks until the SDK task finishes; task is stored first so that cancel can reach it
            // during this wait.
            putObjectResult = task!!.result
            // Checked again after the wait because cancel may have run during it; a canceled
            // upload is not reported as success here even if a result came back.
            if (_isCanceled || task!!.isCanceled) {
                throw OSSCancelException()
            }
            // Only HTTP 200 goes on to the existence check; any other status is wrapped into a
            // ServiceException that carries the server callback body when the result type has one,
            // and an empty body otherwise.
            if (putObjectResult.statusCode == HttpURLConnection.HTTP_OK) {
                return callback.checkExistAfterPutObject()
            }
            val serverResponseBody: String = when (putObjectResult) {
                is PutObjectResult -> {
                    putObjectResult.serverCallbackReturnBody
                }

                is CompleteMultipartUploadResult -> {
                    putObjectResult.serverCallbackReturnBody
                }

                else -> ""
            }
            throw OSSCommonException(
                "连接云存储服务失败",
                objectKey,
                filePath,
                ServiceException(putObjectResult.statusCode, serverResponseBody, "", putObjectResult.requestId, "", "")
            )
        } catch (e: Exception) {
            when (e) {
                is ClientException -> {
                    throw OSSCommonException("无法连接云存储服务", objectKey, filePath, e)
                }
                is ServiceException -> {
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

    /**
     * If this runs before getResult assigns task, only the flag is set, and getResult sees it at
     * its next check.
     */
    override fun cancel() {
        _isCanceled = true
        task?.cancel()
    }

    /**
     * Supplies the three steps that getResult runs in order; the two checks may throw, and
     * getResult maps those failures like any other.
     */
    interface Callback {
        @Throws(Exception::class)
        fun checkIsNeedPutObject(): Boolean

        @Throws(Exception::class)
        fun checkExistAfterPutObject(): Boolean

        fun putObject(): OSSAsyncTask<OSSResult>
    }
}
