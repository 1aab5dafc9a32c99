package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

/**
 * The values fetched from a page for a request or a submit: business data by key name, and the
 * files that go with it.
 */
class FetchedValue(bizData: Map<String, Any?> = mutableMapOf(), fileInfo: List<UploadFileInfo>? = null) {
    val bizData: MutableMap<String, Any?> = bizData.toMutableMap()
    val fileInfo: MutableList<UploadFileInfo> = fileInfo?.toMutableList() ?: mutableListOf()

    fun appendBizData(data: Map<String, Any?>) {
        bizData.putAll(data)
    }

    fun appendFileInfos(infos: List<UploadFileInfo>?) {
        if (infos != null) fileInfo.addAll(infos)
    }

    fun appendFetchedValue(value: FetchedValue) {
        appendBizData(value.bizData)
        appendFileInfos(value.fileInfo)
    }
}
