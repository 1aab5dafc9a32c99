/*
 * Wraps the two offline-data HTTP calls, each run through the task group with a BizServiceTask.
 * The table-list call hands a relative path to getBizURIRequest2. The data call POSTs the params
 * array to bizEndpoint with headers from makeHeader. Each converts the response into a
 * BizHttpOKResult.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

/**
 * Stateless, so both calls can be made from any caller holding a task group.
 */
object OfflineDataAPIRequest {
    /*
    获取离线数据表的列表 请求API 直接使用业务系统地址
     */
    fun requestOfflineDataList(taskGroup: BizTaskGroup): BizHttpOKResult = taskGroup.request(BizServiceTask::class) { serviceTask ->
        serviceTask.getBizURIRequest2("/api/teapi/offline/getlist")
    }

    /*
    获取离线数据 请求API 直接使用业务系统地址
     */
    fun requestOfflineData(taskGroup: BizTaskGroup,
                           params: Array<Map<String, String>>): BizHttpOKResult = taskGroup.request(BizServiceTask::class) { serviceTask ->
        return@request serviceTask.sendHttpRequest(
            BizHttpAddress.bizEndpoint + "/api/teapi/offline/getdata",
            header = BizHttpHeader.makeHeader(),
            method = BizHttpMethod.POST,
            body = params
        ).toOKResult()
    }
}
