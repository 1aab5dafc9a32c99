/*
 * Fetches the people who handle a chosen rollback node and remembers the last successful answer
 * together with the node key it was for.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.constructFallbackNodeDetail
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class RollbackApplyStep(private val approvalManager: ApprovalManager) {
    private var _personDescri: PersonDescri? = null
    val personDescri: PersonDescri? get() = _personDescri
    /**
     * Written only in the same success path as _personDescri, so the two stay paired; a failed
     * fetch leaves both at their earlier values.
     */
    private var _rollbackKey: String? = null
    val rollbackKey: String? get() = _rollbackKey

    fun getRollbackNodeDetail(processDetail: ProcessDetail, rollbackNodeKey: String,
                              callback: CompletionCallback<PersonDescri>) {
        val processInstanceId = processDetail.processInstanceId
        val processDefineId = processDetail.processDefineId
        // The body combines the target node key with the detail's instance and define ids; the
        // current task id is not used.
        val body = constructFallbackNodeDetail(rollbackNodeKey, processInstanceId, processDefineId)
        approvalManager.getFallbackNodeDetail(body, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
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
