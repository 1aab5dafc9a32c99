/*
 * Sends one request through the given task group, posting the timestamp to the model-logic
 * endpoint and returning the group's result, which may be null.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object BizLogicAPIRequest {

    /**
     * Posts the caller's last timestamp.
     */
    @Throws(Exception::class)
    fun requestBizModel(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult? {
        // Request exceptions are not caught here and reach the caller.
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest2("/api/teapi/protocol/uiprotocol/getmodellogics", mapOf("lasttimestamp" to timestamp))
        }
    }
}
