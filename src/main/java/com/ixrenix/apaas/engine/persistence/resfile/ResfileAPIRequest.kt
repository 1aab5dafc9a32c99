/*
 * Wraps two resource-file calls to the business server. Each runs through the given BizTaskGroup
 * as a BizServiceTask and returns a BizHttpOKResult. One posts the last timestamp to list files,
 * and the other fetches a single file by key.
 */
package com.ixrenix.apaas.engine.persistence.resfile

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ResfileAPIRequest {
    @Throws(Exception::class)
    fun requestResfileList(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/protocol/file/listSimple",
                mapOf("lasttimestamp" to timestamp),
            )
        }
    }

    @Throws(Exception::class)
    fun requestResfile(taskGroup: BizTaskGroup, fileKey: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            // Builds the full URL from BizHttpAddress.bizEndpoint with default headers, unlike the
            // list call, which passes only a path; fileKey goes into the query string as given.
            it.sendHttpRequest(
                BizHttpAddress.bizEndpoint + "/api/teapi/protocol/file/download?filekey=${fileKey}",
                BizHttpHeader.makeHeader(),
                BizHttpMethod.GET,
            ).toOKResult()
        }
    }
}
