/*
 * Builds cloud object keys for the current tenant and sends upload, download, existence-check and
 * URL-lookup requests through OSSRoute.ossOperation for a chosen provider key. The overloads that
 * take a time and file name derive the object key from the tenant code, the last "/" segment of
 * the path, the time and Util.getFileType, using Util.generateCloudTargetURI; the URI overloads
 * pass a ready key straight through. Uploads, downloads and existence checks throw
 * EnterpriseInfoMissingException when UserInfo.tenant is null, while URL lookups return ""
 * instead. The callback variant runs the lookup inside Dispatcher.thread and hands the result back
 * through Dispatcher.main.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.exception.EnterpriseInfoMissingException
import com.ixrenix.apaas.utils.Dispatcher

/**
 * OSS 存储定义
 * 云目录路径规则参见Util中的generateCloudTargetURI()。
 */
class OSSStorageService {
    /**
     * Holds no state of its own; the only shared state read here is UserInfo.tenant, whose code
     * goes into every derived key.
     */
    companion object {
        /**
         * 基本文件上传。生成云上路径地址Target。本地文件地址uploadFile。
         * @param fileInfo 上传信息。
         */
        @kotlin.jvm.Throws(Exception::class)
        fun uploadFile(fileInfo: UploadFileInfo) {
            // The storage field of UploadFileInfo is used as the provider key.
            uploadFile(fileInfo.storage, fileInfo.dateTime, fileInfo.filePath)
        }

        /**
         * 基本文件上传。生成云上路径地址Target。本地文件地址uploadFile。
         * @param providerKey 云存储key
         * @param dateTime 上传时间
         * @param filePath 上传文件路径，本地文件
         */
        @kotlin.jvm.Throws(Exception::class)
        fun uploadFile(providerKey: String, dateTime: String, filePath: String) {
            // The tenant check comes before any path work, so no request is sent without an
            // enterprise code.
            if (UserInfo.tenant == null) throw EnterpriseInfoMissingException()
            val enterpriseCode = UserInfo.tenant!!.code
            // For example "/sdcard/a/b.jpg" gives "b.jpg", and a path with no "/" is kept whole.
            val fileName = filePath.substringAfterLast("/")
            val fileType = Util.getFileType(fileName)
            val targetURI = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
            uploadFileURI(providerKey, targetURI, filePath)
        }

        /**
         * 直接传URI进行上传
         */
        @kotlin.jvm.Throws(Exception::class)
        fun uploadFileURI(providerKey: String, uri: String, filePath: String) {
            // ossOperation receives a lambda that gets the storage client and a callback; whether
            // it blocks and what it throws are decided by OSSRoute.
            OSSRoute.ossOperation(providerKey) { oss, callback ->
                oss.uploadFile(uri, filePath, callback)
            }
        }

        /**
         * 基本文件下载。生成云上路径地址Target。
         * @param providerKey 云存储key
         * @param dateTime 上传时间
         * @param storePath 文件存储路径地址
         * @param params 扩展参数
         */
        @kotlin.jvm.Throws(Exception::class)
        fun downloadFile(providerKey: String, dateTime: String, storePath: String, params: Map<String, Any>? = null) {
            if (UserInfo.tenant == null) throw EnterpriseInfoMissingException()
            val enterpriseCode = UserInfo.tenant!!.code
            // The local file name also serves as the cloud file name, so storePath must end in the
            // name the file was uploaded under, or a different key is built for the same time.
            val fileName = storePath.substringAfterLast("/")
            val fileType = Util.getFileType(fileName)
            val targetURI = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
            downloadFileURI(providerKey, targetURI, storePath, params)
        }

        /**
         * 直接传URI进行下载
         */
        @kotlin.jvm.Throws(Exception::class)
        fun downloadFileURI(providerKey: String, uri: String, storePath: String, params: Map<String, Any>? = null) {
            OSSRoute.ossOperation(providerKey) { oss, callback ->
                oss.downloadFile(uri, storePath, params, callback)
            }
        }

        /**
         * 检查是否存在，生成云上路径地址Target。
         * @param providerKey 云存储key
         * @param dateTime 上传时间
         * @param fileName 文件名称
         */
        @kotlin.jvm.Throws(Exception::class)
        fun checkFileIsExist(providerKey: String, dateTime: String, fileName: String): Boolean {
            if (UserInfo.tenant == null) throw EnterpriseInfoMissingException()
            val enterpriseCode = UserInfo.tenant!!.code
            val fileType = Util.getFileType(fileName)
            val targetURI = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
            // Whatever ossOperation yields is returned as this method's Boolean result.
            return OSSRoute.ossOperation(providerKey) { oss, callback ->
                oss.checkFileIsExist(targetURI, callback)
            }
        }

        /**
         * 根据dateTime和fileName拉去文件
         * @param providerKey 云存储key
         * @param time 上传时间
         * @param fileName 文件名称
         */
        fun getFileFullUrl(providerKey: String, time: String, fileName: String): String {
            // Unlike the throwing methods, a missing tenant gives an empty URL here.
            if (UserInfo.tenant == null) {
                return ""
            }
            val fileType = Util.getFileType(fileName)
            return getFileFullUrl(providerKey, Util.generateCloudTargetURI(UserInfo.tenant!!.code,fileName,time,true,fileType))
        }

        /**
         * 得到文件的完整路径地址。
         * @param providerKey 云存储key
         * @param objectKey 云上路径地址
         */
        fun getFileFullUrl(providerKey: String, objectKey: String): String {
            try {
                // A non-String result fails the cast, and that or any exception from ossOperation
                // is printed and turned into "", so callers cannot tell a failure from an empty
                // URL.
                return OSSRoute.ossOperation(providerKey) { oss, callback ->
                    oss.getFileFullUrl(objectKey, callback)
                } as String
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return ""
        }

        /**
         * 根据dateTime和fileName异步拉去文件
         * @param providerKey 云存储key
         * @param time 时间
         * @param fileName 文件名称
         * @param completionHandler 结果回调，在主线程执行
         */
        fun getFileFullUrl(providerKey: String, time: String, fileName: String, completionHandler: (String) -> Unit) {
            // The key is built and the lookup runs inside Dispatcher.thread, and completionHandler
            // is only called from inside Dispatcher.main blocks.
            Dispatcher.thread {
                if (UserInfo.tenant == null) {
                    Dispatcher.main{
                        completionHandler("")
                    }
                    // Ends the thread block so the handler is not called a second time with a
                    // lookup result.
                    return@thread;
                }
                val fileType = Util.getFileType(fileName)
                val targetURI = Util.generateCloudTargetURI(UserInfo.tenant!!.code, fileName, time,true, fileType)
                // Uses the synchronous overload, so any lookup error has already become "" before
                // the handler sees it.
                val path = getFileFullUrl(providerKey, targetURI)
                Dispatcher.main{
                    completionHandler(path)
                }
            }
        }
    }
}
