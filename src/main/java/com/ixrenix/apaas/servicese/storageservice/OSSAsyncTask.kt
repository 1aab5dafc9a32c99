/*
 * Runs one cancellable, blocking upload to the tenant's object storage as a BizTask. uploadFileURI
 * starts the asynchronous upload under a lock, then waits outside it, so cancel can take the lock
 * meanwhile, set the flag and cancel the stored result. When either side was canceled, a failure
 * reaches the caller as OSSCancelException. Otherwise it arrives as the original OSSException, or
 * as OSSCommonException wrapping anything else.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

/**
 * Desc  OSS异步任务
 */
internal class OSSAsyncTask(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {

    private var ossAsyncResult: OSSAsyncResult? = null
    //同步锁
    private val lock = Object()

    override fun cancel() {
        super.cancel()

        synchronized(lock) {
            setCanceled(true)
            ossAsyncResult?.cancel()
        }
    }

    /**
     * 上传文件至OSS云
     * @throws OSSCancelException:任务取消异常
     * @throws OSSCommonException:上传任务失败异常
     */
    @Throws(Exception::class)
    fun uploadFileURI(providerKey: String, uri: String, filePath: String) {

        // The flag is checked and the result stored in one locked block. Because of this, cancel
        // either stops the upload before it starts or finds the result and cancels it.
        synchronized(lock) {
            if (isCanceled) throw OSSCancelException()
            //目前以uri作为唯一标志
            ossAsyncResult = OSSRoute.ossOperation(providerKey, { ossService, callback ->
                ossService.asyncUploadFile(uri, filePath, callback)
            })
        }

        val asyncResult = ossAsyncResult!!
        try {
            //阻塞线程
            asyncResult.getResult()
            //异步任务是否被取消
            synchronized(lock) { if (isCanceled || asyncResult.isCanceled) throw OSSCancelException() }
        } catch (e: Exception) {
            if (e is OSSCancelException) throw e

            // Cancellation is checked again before mapping the error, so a failure caused by
            // cancel is reported as a cancel.
            synchronized(lock) { if (isCanceled || asyncResult.isCanceled) throw OSSCancelException() }
            when (e) {
                is OSSException -> {
                    throw e
                }
                else -> {
                    throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
                }
            }
        }
    }
}
