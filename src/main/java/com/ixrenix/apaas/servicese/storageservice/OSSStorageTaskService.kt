/*
 * Uploads files the same way as OSSStorageService, but hands the transfer to a BizTaskRequest
 * rather than running it directly. Calls flow from the UploadFileInfo overload, to the overload
 * that builds the tenant-based key, to uploadFileURI, which asks the task request for an
 * OSSAsyncTask and calls its uploadFileURI with the provider key, object key and local path. Only
 * uploads are offered here.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.exception.EnterpriseInfoMissingException

/**
 * 通过业务任务进行的OSS 存储
 * 云目录路径规则参见Util中的generateCloudTargetURI()。
 */
object OSSStorageTaskService {
    /**
     * 基本文件上传。生成云上路径地址Target。本地文件地址uploadFile。
     * @param taskRequest 任务请求。
     * @param fileInfo 上传信息。
     */
    @kotlin.jvm.Throws(Exception::class)
    fun uploadFile(taskRequest: BizTaskRequest, fileInfo: UploadFileInfo) {
        // The storage field of UploadFileInfo is used as the provider key.
        uploadFile(taskRequest,fileInfo.storage, fileInfo.dateTime, fileInfo.filePath)
    }

    /**
     * 基本文件上传。生成云上路径地址Target。本地文件地址uploadFile。
     * @param taskRequest 任务请求。
     * @param providerKey 云存储key
     * @param dateTime 上传时间
     * @param filePath 上传文件路径，本地文件
     */
    @kotlin.jvm.Throws(Exception::class)
    fun uploadFile(taskRequest: BizTaskRequest,providerKey: String, dateTime: String, filePath: String) {
        // Throws before the task request is touched when there is no tenant, so no task is
        // requested without a key.
        if (UserInfo.tenant == null) throw EnterpriseInfoMissingException()
        val enterpriseCode = UserInfo.tenant!!.code
        val fileName = filePath.substringAfterLast("/")
        val fileType = Util.getFileType(fileName)
        val targetURI = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
        uploadFileURI(taskRequest,providerKey, targetURI, filePath)
    }

    /**
     * 直接传URI进行上传
     */
    @kotlin.jvm.Throws(Exception::class)
    fun uploadFileURI(taskRequest: BizTaskRequest,providerKey: String, uri: String, filePath: String) {
        // Passes OSSAsyncTask::class and a lambda to the task request; when and on which thread
        // the upload runs is up to BizTaskRequest.
        taskRequest.request(OSSAsyncTask::class) {task ->
            task.uploadFileURI(
                providerKey, uri, filePath
            )
        }
    }

}
