/*
 * Stores and fetches files on Amazon S3, taking the bucket from the client wrapper that
 * AWSClientLifecycle returns on each call. An upload first skips objects that already exist, then
 * requires the local file, puts it and confirms it with a second existence check. The synchronous
 * path does this inline, while the asynchronous path packs the same steps into an
 * AWSAsyncResult.Callback whose put runs on a shared two-thread pool. Downloads are written to a
 * temporary file and then renamed into place. Most methods log a failure and map it to
 * OSSCommonException by cause, passing OSSException through, but getFileFullUrl returns an empty
 * string instead.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import android.util.Log

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.PutObjectResult
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.FileUtil

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AWSService : OSSService {

    /**
     * The pool lives in the companion, so every AWSService instance shares it: at most two async
     * puts run at once, and further ones wait in its queue.
     */
    companion object {
        internal val executor = Executors.newFixedThreadPool(2)
        /**
         * Here javaClass is the companion object's class, so the tag is that class's name, not
         * AWSService's.
         */
        private val TAG = javaClass.name
    }

    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            val clientWrapper = AWSClientLifecycle.getClient(callback)

            val client = clientWrapper.client
            val awsProviderInfo = clientWrapper.awsProviderInfo
            /** 先检查图片是否已在服务器上存在*/
            val checkFileIsExist = client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
            // Returning early turns a repeated upload of the same key into a no-op instead of an
            // overwrite.
            if (checkFileIsExist) {
                Log.d(TAG, "一次校验,S3上已存在该图片，不再进行图片上传操作: $objectName")
                return
            }
            if (!File(filePath).exists()) {
                throw OSSFileException("找不到要上传的文件", objectName, filePath)
            }
            val artNSSObjectRequest =
                PutObjectRequest(awsProviderInfo.storageBucket, objectName, File(filePath))
            // Blocks the calling thread for the whole transfer.
            client.putObject(artNSSObjectRequest)

            /** 二次校验, 上传文件成功*/
            if (!client.doesObjectExist(awsProviderInfo.storageBucket, objectName)) {
                throw OSSFileException("服务器不存在该文件", objectName, filePath)
            }
            Log.d(TAG, "二次校验,s3上传成功: $objectName")
        } catch (e: Exception) {
            // Each failure is logged before it is mapped, so the stack trace is recorded even
            // though the caller receives a wrapped exception.
            e.printStackTraceAndLog()
            when (e) {
                is AmazonClientException -> {
                    throw OSSCommonException("无法连接云存储服务", objectName, filePath, e)
                }
                is AmazonServiceException -> {
                    throw OSSCommonException("传输文件至云服务失败", objectName, filePath, e)
                }
                is OSSException -> {
                    throw e
                }
                else -> {
                    throw OSSCommonException("上传文件失败", objectName, filePath, e)
                }
            }
        }
    }

    override fun asyncUploadFile(
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ): OSSAsyncResult {

        // The client is fetched on the calling thread and outside any try, so a failure here is
        // thrown directly by asyncUploadFile, not later from getResult.
        val clientWrapper = AWSClientLifecycle.getClient(callback)
        val client = clientWrapper.client
        val awsProviderInfo = clientWrapper.awsProviderInfo

        // The existence checks run on whichever thread calls getResult; only the put itself is
        // handed to the executor.
        val ossAsyncResultCallback = object : AWSAsyncResult.Callback {
            override fun checkIsNeedPutObject(): Boolean {
                val checkFileIsExist = client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
                if (checkFileIsExist) {
                    return false
                }
                if (!File(filePath).exists()) {
                    throw OSSFileException("找不到要上传的文件", objectName, filePath)
                }
                return true
            }

            override fun checkExistAfterPutObject(): Boolean {
                val isExist = client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
                if (!isExist) {
                    throw OSSFileException("服务器不存在该文件", objectName, filePath)
                }
                return isExist
            }

            override fun putObject(): Future<PutObjectResult> {
                // Each call submits a new task, so two calls would upload twice; AWSAsyncResult
                // calls this at most once per getResult.
                return executor.submit(
                    Callable {
                        client.putObject(
                            PutObjectRequest(
                                awsProviderInfo.storageBucket,
                                objectName,
                                File(filePath)
                            )
                        )
                    }
                )
            }
        }

        return AWSAsyncResult(objectName, filePath, ossAsyncResultCallback)
    }

    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        return try {
            val clientWrapper = AWSClientLifecycle.getClient(callback)
            // The URL is built from the bucket and key without checking that the object exists,
            // and any failure yields an empty string instead of an exception.
            clientWrapper.client.getResourceUrl(
                clientWrapper.awsProviderInfo.storageBucket,
                objectKey
            )
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            ""
        }
    }

    override fun downloadFile(
        objectKey: String,
        storePath: String,
        params: Map<String, Any>?,
        callback: OSSClientCallback
    ) {
        try {
            val clientWrapper = AWSClientLifecycle.getClient(callback)
            val client = clientWrapper.client
            val awsProviderInfo = clientWrapper.awsProviderInfo

            val data = client.getObject(
                GetObjectRequest(
                    awsProviderInfo.storageBucket,
                    objectKey
                )
            ).objectContent
            // The content goes to a temporary path first, so storePath appears only after a
            // complete write; after a failed write the temporary file is removed.
            val fullPath = storePath.appendFileExt("tmp")
            val file = FileUtil.createFile(fullPath)
            val resultWrite = FileUtil.writeFile(file, data)
            if (!resultWrite) {
                FileUtil.deleteFile(fullPath)
                throw OSSFileException("文件保存异常", objectKey, fullPath)
            }
            // If the rename fails, both paths are deleted so that no partial file is left at
            // either.
            if (!file.renameTo(File(storePath))) {
                FileUtil.deleteFile(fullPath)
                FileUtil.deleteFile(storePath)
                throw OSSFileException("文件重保存异常", objectKey, storePath)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            when (e) {
                is AmazonClientException -> {
                    throw OSSCommonException("无法连接云存储服务", objectKey, storePath, e)
                }
                is AmazonServiceException -> {
                    throw OSSCommonException("从云服务获取文件失败", objectKey, storePath, e)
                }
                is OSSException -> {
                    throw e
                }
                else -> {
                    throw OSSCommonException("下载文件失败", objectKey, storePath, e)
                }
            }
        }
    }

    /**
     * Unlike getFileFullUrl, this rethrows failures; no local file is involved, so an empty path
     * is passed to the exception.
     */
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        return try {
            val clientWrapper = AWSClientLifecycle.getClient(callback)
            val client = clientWrapper.client
            val awsProviderInfo = clientWrapper.awsProviderInfo
            client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            when (e) {
                is AmazonClientException -> {
                    throw OSSCommonException("无法连接云存储服务", objectName, "", e)
                }
                is AmazonServiceException -> {
                    throw OSSCommonException("云服务文件检查失败", objectName, "", e)
                }
                is OSSException -> {
                    throw e
                }

                else -> {
                    throw OSSCommonException("云服务文件检查失败", objectName, "", e)
                }
            }
        }
    }
}
