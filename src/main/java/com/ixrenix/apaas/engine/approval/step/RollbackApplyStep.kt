/*
 * Fetches the details of a node an approval can fall back to, sending the node key together with
 * the process instance and definition ids taken from a ProcessDetail. On success it remembers the
 * returned PersonDescri and the node key that was asked for, then passes the result on. On failure
 * it only forwards the exception, so both getters keep their previous values, which are null
 * before any success.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructFallbackNodeDetail
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class RollbackApplyStep(private val approvalManager: ApprovalManager) {

    private var _personDescri: PersonDescri? = null

    private var _rollbackKey: String? = null

    fun getRollbackKey(): String? {
        return _rollbackKey
    }

    fun getPersonDescri(): PersonDescri? {
        return _personDescri
    }

    fun getRollbackNodeDetail(
        processDetail: ProcessDetail,
        rollbackNodeKey: String,
        callback: CompletionCallback<PersonDescri>
    ) {
        val params = constructFallbackNodeDetail(
            rollbackNodeKey,
            processDetail.processInstanceId,
            processDetail.processDefineId
        )

        approvalManager.getFallbackNodeDetail(params, object : CompletionCallback<PersonDescri> {

            override fun successHandler(result: PersonDescri) {
                // The result and the key it was requested for are stored as a pair before the
                // caller's callback runs.
                _personDescri = result

                _rollbackKey = rollbackNodeKey

                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })

    }
}
