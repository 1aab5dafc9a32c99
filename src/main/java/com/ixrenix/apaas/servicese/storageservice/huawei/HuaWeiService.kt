/*
 * Implements OSSService against Huawei OBS: blocking and asynchronous upload, temporary signed
 * URLs, download to a local path and existence checks. Every operation first gets a HuaWeiClient
 * from HuaWeiClientLifecycle for the callback. It then calls refreshTokenForHuaWeiClient so the
 * OBS client carries the credentials the callback currently returns, and only then talks to the
 * bucket named in the provider info. Blocking operations translate failures into
 * OSSCommonException and pass OSSException and OSSCommonException through unchanged. Asynchronous
 * uploads run on a shared two-thread pool through callbacks handed to HuaweiAsyncResult.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import android.util.Log
import com.obs.services.exception.ObsException
import com.obs.services.model.GetObjectRequest
import com.obs.services.model.HttpMethodEnum
import com.obs.services.model.ObsObject
import com.obs.services.model.PutObjectRequest
import com.obs.services.model.PutObjectResult
import com.obs.services.model.TemporarySignatureRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.CredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.formatDateToTimestamp
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 华为云服务
 */
class HuaWeiService : OSSService {

    companion object {
        /**
         * Shared by all instances, so at most two putObject calls from asyncUploadFile run at once
         * and further submissions wait in the pool's queue.
         */
        val executor: ExecutorService =
            Executors.newFixedThreadPool(2);
        private val TAG = javaClass.name
    }

    @Throws(
        OSSCommonException::class,
    )
    /**
     * Only the client lookup and the credential refresh happen in this method, and any failure in
     * them propagates unwrapped. The existence checks and the upload itself are left to the three
     * callbacks handed to HuaweiAsyncResult, and this method makes no bucket request of its own.
     */
    override fun asyncUploadFile(
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ): OSSAsyncResult {

        val client = HuaWeiClientLifecycle.getClient(callback)
        val huaWeiClient = client.huaWeiClient
        // Captured here, so the callbacks below keep using this client and bucket whenever they
        // are invoked.
        val huaWeiProviderInfo = client.huaWeiProviderInfo

        refreshTokenForHuaWeiClient(
            client = client,
            objectName = objectName,
            filePath = filePath,
            callback = callback
        )


        val huaweiAsyncResult = HuaweiAsyncResult(objectName, filePath, object : HuaweiAsyncResult.Callback {
            // Returns false when the key is already in the bucket so the upload can be skipped,
            // and true when the local file exists. Throws OSSFileException when neither holds.
            override fun checkIsNeedPutObject(): Boolean {
                //如果已存在，无需上传
                if (huaWeiClient.doesObjectExist(huaWeiProviderInfo.storageBucket, objectName)) {
                    return false
                } else {
                    val file = File(filePath)
                    if (file.exists()) {
                        return true
                    } else {
                        throw OSSFileException("找不到要上传的文件", objectName, filePath)
                    }
                }
            }

            // Verifies the upload by asking the bucket again; a missing object raises
            // OSSFileException rather than returning false.
            override fun checkExistAfterPutObject(): Boolean {
                if (!huaWeiClient.doesObjectExist(
                        huaWeiProviderInfo.storageBucket,
                        objectName
                    )
                ) {
                    throw OSSFileException("服务器不存在该文件", objectName, filePath);
                } else return true
            }

            override fun putObject(): Future<PutObjectResult> {
                // Runs on the shared executor, so the returned Future completes with the
                // PutObjectResult or with the exception putObject threw; the status code is not
                // checked here.
                return executor.submit(Callable {
                    huaWeiClient.putObject(
                        PutObjectRequest(
                            huaWeiProviderInfo.storageBucket,
                            objectName, File(filePath)
                        )
                    )
                })
            }
        })
        return huaweiAsyncResult;
    }


    /**
     * Blocking upload: a key that already exists is skipped. Otherwise the file is uploaded and,
     * on HTTP 200, its presence in the bucket is confirmed a second time. Any other status code, a
     * missing local file or a missing object after upload throws.
     */
    @Throws(OSSCommonException::class)
    override fun uploadFile(
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ) {
        try {
            val client = HuaWeiClientLifecycle.getClient(callback)
            val huaWeiClient = client.huaWeiClient
            val huaWeiProviderInfo = client.huaWeiProviderInfo
            refreshTokenForHuaWeiClient(
                client,
                objectName = objectName,
                filePath = filePath,
                callback = callback
            )

            //如果已存在，不再上传
            if (huaWeiClient.doesObjectExist(huaWeiProviderInfo.storageBucket, objectName)) {
                Log.d(TAG, "一次校验, 华为云已存在该图片，不再进行图片上传操作: $objectName")
            } else {
                val file = File(filePath)
                if (file.exists()) {
                    //上传文件到存储桶
                    val result = huaWeiClient.putObject(
                        PutObjectRequest(
                            huaWeiProviderInfo.storageBucket,
                            objectName, file
                        )
                    )
                    Log.d(TAG, "statusCode---${result.statusCode}")
                    // Only status 200 counts as success; any other code, such as 204, falls to the
                    // else branch and raises OSSCommonException.
                    if (result.statusCode == 200) {
                        val exists = huaWeiClient.doesObjectExist(
                            huaWeiProviderInfo.storageBucket,
                            objectName
                        )
                        if (!exists) {
                            throw OSSFileException("服务器不存在该文件", objectName, filePath);
                        } else Log.d(TAG, "二次校验, 华为云上传成功: $objectName")
                    } else {
                        throw OSSCommonException("上传文件失败", objectName, filePath);
                    }
                } else {
                    throw OSSFileException("找不到要上传的文件", objectName, filePath)
                }
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // Maps OBS service errors and I/O errors to OSSCommonException with distinct messages.
            // OSSException and OSSCommonException are rethrown as they are, and anything else is
            // wrapped as a generic upload failure.
            when (e) {
                is ObsException -> throw OSSCommonException(
                    "传输文件至云服务失败",
                    objectName,
                    filePath,
                    e
                )

                is IOException -> throw OSSCommonException(
                    "华为云客户端关闭异常",
                    objectName,
                    filePath,
                    e
                )

                is OSSException -> throw e
                is OSSCommonException -> throw e
                else -> throw OSSCommonException("上传文件失败", objectName, filePath, e)
            }
        }
    }

    /**
     * Returns a presigned GET URL for the key, valid for 3600 seconds (one hour) from signing.
     * Errors are only logged, so the caller receives the initial empty fullURL instead of an
     * exception.
     */
    override fun getFileFullUrl(
        objectKey: String,
        callback: OSSClientCallback
    ): String {
        var fullURL = ""
        try {
            val client = HuaWeiClientLifecycle.getClient(callback)
            val huaWeiClient = client.huaWeiClient
            val huaWeiProviderInfo = client.huaWeiProviderInfo
            refreshTokenForHuaWeiClient(
                client = client,
                objectName = objectKey,
                filePath = "",
                callback = callback
            )
            //有效时间：秒
            val validTime = 3600L
            val temporarySignatureRequest =
                TemporarySignatureRequest(
                    HttpMethodEnum.GET,
                    huaWeiProviderInfo.storageBucket,
                    objectKey,
                    null,
                    validTime
                )

            fullURL = huaWeiClient
                .createTemporarySignature(
                    temporarySignatureRequest
                ).getSignedUrl()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return fullURL
    }

    /**
     * Streams the object into a temporary file and renames it onto storePath only after the write
     * succeeds, so storePath receives content only from a completed write.
     */
    @Throws(OSSCommonException::class)
    override fun downloadFile(
        objectKey: String,
        storePath: String,
        params: Map<String, Any>?,
        callback: OSSClientCallback
    ) {
        try {
            val client = HuaWeiClientLifecycle.getClient(callback)
            val huaWeiClient = client.huaWeiClient
            val huaWeiProviderInfo = client.huaWeiProviderInfo

            refreshTokenForHuaWeiClient(
                client = client,
                objectName = objectKey,
                filePath = storePath,
                callback = callback
            )
            val obsObject: ObsObject =
                huaWeiClient.getObject(
                    GetObjectRequest(
                        huaWeiProviderInfo.storageBucket,
                        objectKey
                    )
                )
            val inputStream = obsObject.objectContent

            //为了防止文件错误存入到目标地址文件中导致JS层读取的文件错误,先临时存入到.tmp文件中然后再重命名
            val tmpPath = storePath.appendFileExt("tmp")
            val targetFile = FileUtil.createFile(tmpPath)
            val isSuccess = FileUtil.writeFile(targetFile, inputStream)
            if (isSuccess) {
                val targetFileName = File(storePath)
                // If the rename fails, both the temporary file and whatever sits at storePath are
                // deleted before throwing, leaving neither for the reader.
                val reNameResult = targetFile.renameTo(targetFileName)
                if (!reNameResult) {
                    FileUtil.deleteFile(tmpPath)
                    FileUtil.deleteFile(storePath)
                    throw OSSFileException("文件重保存异常", objectKey, storePath)
                }
            } else {
                // A failed write removes only the temporary file, and the exception reports
                // tmpPath, the file that was being written.
                FileUtil.deleteFile(tmpPath)
                throw OSSFileException("文件保存异常", objectKey, tmpPath)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // Unlike uploadFile, there is no IOException branch here, so an I/O error is wrapped
            // as a generic download failure.
            when (e) {
                is ObsException -> throw OSSCommonException(
                    "从云服务获取文件失败",
                    objectKey,
                    storePath,
                    e
                )

                is OSSException -> throw e
                is OSSCommonException -> throw e
                else -> throw OSSCommonException("下载文件失败", objectKey, storePath, e)
            }
        }
    }

    /**
     * Answers whether the key exists in the bucket after refreshing credentials. A failing check
     * is not reported as false but thrown as OSSCommonException, with an empty file path since no
     * local file is involved.
     */
    override fun checkFileIsExist(
        objectName: String,
        callback: OSSClientCallback
    ): Boolean {
        try {
            val client = HuaWeiClientLifecycle.getClient(callback)
            val huaWeiClient = client.huaWeiClient
            val huaWeiProviderInfo = client.huaWeiProviderInfo
            refreshTokenForHuaWeiClient(
                client,
                objectName = objectName,
                filePath = "",
                callback = callback
            )
            //如果校验存在，直接返回true
            val doesObjectExist =
                huaWeiClient.doesObjectExist(huaWeiProviderInfo.storageBucket, objectName)
            if (doesObjectExist) {
                return true
            } else return false
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            when (e) {
                is ObsException -> throw OSSCommonException(
                    "云服务文件检查失败",
                    objectName,
                    "",
                    e
                )

                is IOException -> throw OSSCommonException(
                    "华为云客户端关闭异常",
                    objectName,
                    "",
                    e
                )

                is OSSException -> throw e
                is OSSCommonException -> throw e
                else -> throw OSSCommonException(
                    "云服务文件检查失败",
                    objectName,
                    "",
                    e
                )
            }
        }
    }

    /**
     * Fetches credentials from the callback on every call and loads the access key, secret and
     * security token into the existing ObsClient through refresh; no expiration is passed. A null
     * provider stops the operation with an OSSCommonException that carries the object name and
     * file path for the caller's error.
     */
    private fun refreshTokenForHuaWeiClient(
        client: HuaWeiClient,
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ) {
        //重新赋值key
        val afterProvider = callback.getCredentialProvider()
            ?: throw OSSCommonException(
                "OSSToken更新获取失败",
                objectName,
                filePath,
                Throwable("OSSToken更新获取失败")
            )

        client.huaWeiClient.refresh(
            afterProvider.accessKeyID,
            afterProvider.accessKeySecret,
            afterProvider.securityToken
        )
    }

    private fun parseExpiration(credentialProvider: CredentialProvider): Date? {
        return try {
            if (!credentialProvider.expiration.isNullOrBlank()) {
                val formatDateToTimestamp =
                    formatDateToTimestamp(credentialProvider.expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                val longTime = formatDateToTimestamp?.toLongOrNull() ?: 0L
                Date(longTime)
            } else null
        } catch (e: ParseException) {
            e.printStackTraceAndLog()
            null
        }
    }


}
