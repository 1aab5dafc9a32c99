/*
 * Lets file-bearing controls report the files to upload; by default a new empty mutable list is
 * returned.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

/**
 * 收集上传文件 - 参数、附件、图片等控件
 */
interface FileTakerProtocol {

    fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        return arrayListOf()
    }

}
