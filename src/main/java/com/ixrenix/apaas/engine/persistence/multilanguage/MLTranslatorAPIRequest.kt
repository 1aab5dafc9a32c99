/*
 * Sends one request through the given task group, posting the timestamp to the language endpoint
 * and returning the group's result, which may be null.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object MLTranslatorAPIRequest {

    /**
     * Posts the caller's last timestamp.
     */
    @Throws(Exception::class)
    fun requestMLTranslator(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult? {
        // Request exceptions are not caught here and reach the caller.
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest2("/api/teapi/protocol/language/gets", mapOf("lasttimestamp" to timestamp))
        }
    }
}
