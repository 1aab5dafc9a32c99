/*
 * Posts a page-navigation fetch through the given task group with the last timestamp and a fixed
 * object code, and returns the HTTP OK result. Request failures propagate to the caller as
 * exceptions.
 */
package com.ixrenix.apaas.engine.persistence.pagenavigation

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object PageNavigationAPIRequest {

    @Throws(Exception::class)
    fun requestPageNavigation(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                uri = "/api/teapi/protocol/pagenavigation/gets",
                body = mapOf(
                    "lasttimestamp" to timestamp,
                    "objectcode" to "200000332211111001"
                )
            )
        }
    }
}
