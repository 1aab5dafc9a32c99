/*
 * Common contract each object storage provider implements. Calls are keyed by object name and
 * driven through an OSSClientCallback that supplies credentials and configuration. Only
 * asyncUploadFile returns a handle; OSSAsyncTask blocks on that handle and cancels through it.
 */
package com.ixrenix.apaas.servicese.storageservice

internal interface OSSService {

    @Throws(Exception::class)
    fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback)

    @Throws(Exception::class)
    fun downloadFile(objectName: String, storePath: String, params: Map<String, Any>? = null, callback: OSSClientCallback)

    @Throws(Exception::class)
    fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback): OSSAsyncResult

    @Throws(Exception::class)
    fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean

    /**
     * 获取文件的全路径
     * @param objectName OSS上的对象键名
     * @return 文件的唯⼀ URL 地址
     */
    fun getFileFullUrl(objectName: String, callback: OSSClientCallback): String?

}
