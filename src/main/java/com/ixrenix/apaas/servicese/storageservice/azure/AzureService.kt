/*
 * Uploads, downloads and checks for files in Azure Blob storage. Each operation gets a client for
 * its callback from AzureClientLifecycle and then opens the container named by the provider's
 * bucket. An asynchronous upload runs the synchronous upload on a shared two-thread pool and
 * returns the future wrapped in AzureAsyncResult. Every failure is logged and rethrown as
 * OSSCommonException.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.microsoft.azure.storage.blob.BlobRequestOptions
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class AzureService : OSSService {

    companion object {
        /**
         * This pool is shared by every instance, so at most two async uploads run at once and any
         * others wait in its queue.
         */
        private val executor = Executors.newFixedThreadPool(2)
    }

    @Throws(Exception::class)
    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val bucket = client.azureProviderInfo.bucket
            val blobRequestOptions = BlobRequestOptions()
            // Both the single-request timeout and the total execution time are capped at 15
            // seconds, just under the 16-second wait in AzureAsyncResult.
            blobRequestOptions.timeoutIntervalInMs = 15000
            blobRequestOptions.maximumExecutionTimeInMs = 15000
            val cloudBlobClient = azureAccount.createCloudBlobClient()
            val cloudBlobContainer = cloudBlobClient.getContainerReference(bucket)
            // Creates the container on first use so the blob reference below points into an
            // existing container.
            cloudBlobContainer.createIfNotExists(blobRequestOptions, null)
            val blob = cloudBlobContainer.getBlockBlobReference(objectName)
            // A blob that already exists under this name counts as success and is not uploaded
            // again, so new content needs a new object name.
            blob.exists()?.let {
                if (it)
                    return
                else {
                    val file = File(filePath)
                    // The catch below also wraps this exception in OSSCommonException.
                    if (!file.exists()) throw OSSFileException("找不到要上传的文件", objectName, filePath)
                    blob.uploadFromFile(filePath, null, blobRequestOptions, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
        }
    }

    @Throws(Exception::class)
    override fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback): OSSAsyncResult {
        // uploadFile already wraps its errors, so a failure here is wrapped twice and then wrapped
        // again in ExecutionException when the future is read.
        val resultFuture = executor.submit(Callable {
            try {
                uploadFile(objectName, filePath, callback)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
            }
            // Reaching this line means either the upload finished or the blob was already there.
            true
        })
        return AzureAsyncResult(resultFuture)
    }

    @Throws(Exception::class)
    override fun downloadFile(objectKey: String, storePath: String, params: Map<String, Any>?, callback: OSSClientCallback) {
        try {
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val bucket = client.azureProviderInfo.bucket
            val cloudBlobClient = azureAccount.createCloudBlobClient()
            val cloudBlobContainer = cloudBlobClient.getContainerReference(bucket)
            val blob = cloudBlobContainer.getBlockBlobReference(objectKey)
            // No request options are set here, so the download has none of the 15-second limits
            // that upload and the existence check use.
            blob.downloadToFile(storePath)
        }catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("从云服务获取文件失败", e)
        }
    }

    @Throws(Exception::class)
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        return try {
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val bucket = client.azureProviderInfo.bucket
            val blobRequestOptions = BlobRequestOptions()
            blobRequestOptions.timeoutIntervalInMs = 15000
            blobRequestOptions.maximumExecutionTimeInMs = 15000
            val cloudBlobClient = azureAccount.createCloudBlobClient()
            val cloudBlobContainer = cloudBlobClient.getContainerReference(bucket)
            // An existence check can create the container as a side effect.
            cloudBlobContainer.createIfNotExists(blobRequestOptions, null)
            val blob = cloudBlobContainer.getBlockBlobReference(objectName)
            blob.exists()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("云服务文件检查失败", objectName, "", e)
        }
    }

    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        // Always returns an empty string, because no URL is built for Azure.
        return ""
    }

}
