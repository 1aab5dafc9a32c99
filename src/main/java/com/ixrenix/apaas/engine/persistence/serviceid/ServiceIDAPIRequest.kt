/*
 * Fetches a batch of ids from the generateid endpoint with a GET, run as a BizServiceTask inside
 * the given task group.
 */
package com.ixrenix.apaas.engine.persistence.serviceid

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ServiceIDAPIRequest {
    @Throws(Exception::class)
    fun requestID(taskGroup: BizTaskGroup, number: Int): BizHttpOKResult {
        // Asks for number ids in one call.
        return taskGroup.request(BizServiceTask::class) {
            it.getBizURIRequest2("/api/teapi/offline/generateid?num=${number}")
        }
    }
}
