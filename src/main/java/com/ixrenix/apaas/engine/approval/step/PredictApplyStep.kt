/*
 * Asks the approval network layer to predict who handles the next approval step, building a
 * flow-select request body from a process definition id, a task id and the business data of a
 * FetchedValue. The three predictNextStepInfo overloads differ only in where the ids come from (an
 * ApplyProcessInstance or a ProcessDetail) and in whether an approval opinion's choice id and name
 * are added. On success, each overload caches the returned PersonDescri together with the
 * FetchedValue that produced it, then forwards the result. Failures are forwarded untouched and
 * leave the cache as it was. As a result, getPersonDescri and getBizValue return null until a
 * prediction has succeeded.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.engine.approval.constructFlowSelectBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.utils.CompletionCallback

class PredictApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * Holds the last successful prediction. Each success handler overwrites it, so with
     * overlapping requests it reflects the order in which they complete, not the order in which
     * they were made.
     */
    private var _personDescri: PersonDescri? = null
    /**
     * The FetchedValue sent with the request that produced _personDescri. Both are written in the
     * same success handler, so they always describe the same prediction.
     */
    private var _bizValue: FetchedValue? = null

    private var bizValueSet :FetchedValue? = null

    fun getBizValue(): FetchedValue? {
        return _bizValue
    }

    fun setBizValue(bizValue : FetchedValue?) {
        bizValueSet = bizValue
    }

    fun getPersonDescri(): PersonDescri? {
        return _personDescri
    }


    /**
     * Used when starting from an application instance, whose processDefineId and taskId identify
     * the flow.
     */
    fun predictNextStepInfo(
        applyProcessInstance: ApplyProcessInstance,
        bizValue: FetchedValue,
        callback: CompletionCallback<PersonDescri>
    ) {
        val params = constructFlowSelectBody(
            applyProcessInstance.processDefineId,
            applyProcessInstance.taskId,
            bizValue.bizData
        )

        approvalManager.predictNextStepInfo(params, object : CompletionCallback<PersonDescri> {

            override fun successHandler(result: PersonDescri) {
                // Both caches are set before the caller is notified, so the caller's success
                // handler can already read them through the getters.
                _personDescri = result
                _bizValue = bizValue

                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })

    }

    fun predictNextStepInfo(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<PersonDescri>
    ) {
        val params = constructFlowSelectBody(
            processDetail.processDefineId,
            processDetail.taskId,
            bizValue.bizData
        )

        approvalManager.predictNextStepInfo(params, object : CompletionCallback<PersonDescri> {

            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                _bizValue = bizValue

                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }

    /**
     * Adds the chosen opinion's choiceId and choiceName to the body, so the prediction can depend
     * on the branch the approver picks.
     */
    fun predictNextStepInfo(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        approvalOpinion: ApprovalOpinion,
        callback: CompletionCallback<PersonDescri>
    ) {
        val params = constructFlowSelectBody(
            processDetail.processDefineId,
            processDetail.taskId,
            bizValue.bizData,
            approvalOpinion.choiceId,
            approvalOpinion.choiceName
        )

        approvalManager.predictNextStepInfo(params, object : CompletionCallback<PersonDescri> {

            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                _bizValue = bizValue

                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }

}
