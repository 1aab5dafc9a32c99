package com.ixrenix.apaas.engine.persistence.uiform

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object UIFormAPIRequest {
    @Throws(Exception::class)
    fun requestUiForm(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            // The form key here is timestamp, not lasttimestamp as in the resource file list.
            it.postBizURIRequest2(
                "/api/teapi/protocol/uiprotocol/getprotocols",
                mapOf("timestamp" to timestamp),
            )
        }
    }
}
