/*
 * Predicts the people for the next approval step and remembers the last successful answer. Each
 * entry point reads the process define id and task id from its source. It builds a flow-select
 * body from those ids and the form's biz data, then passes the body to the approval manager. On
 * success it stores both the returned PersonDescri and the FetchedValue that produced it before
 * the caller's callback runs, so a success handler can already read personDescri and bizValue. A
 * failure leaves both caches unchanged.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructFlowSelectBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

class PredictApplyStep(private val approvalManager: ApprovalManager) {
    /**
     * Written only together with _personDescri, so the two cached values always describe the same
     * prediction.
     */
    private var _bizValue: FetchedValue? = null
    // Reads return the value cached by the last successful prediction, not the one set here
    var bizValue: FetchedValue? = null
        get() = _bizValue
    private var _personDescri: PersonDescri? = null
    val personDescri: PersonDescri? get() = _personDescri

    /**
     * Works like the apply-instance overload below but also uploads the form's attachments: each
     * fileInfo entry is turned into a map and wrapped as UploadFileInfo, which gives an empty list
     * when there are none.
     */
    fun predictNextStepInfoWithFile(applyProcessInstance: ApplyProcessInstance,
                                    bizValue: FetchedValue,
                                    callback: CompletionCallback<PersonDescri>
    ) {
        val processId = applyProcessInstance.processDefineId
        val taskId = applyProcessInstance.taskId
        val body = constructFlowSelectBody(processId, taskId, bizValue.bizData)
        val fileInfoList = arrayListOf<UploadFileInfo>()
        bizValue.fileInfo.forEach {
            fileInfoList.add(UploadFileInfo(it.toMap()))
        }
        approvalManager.predictNextStepInfoWithFile(body, fileInfoList, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                _bizValue = bizValue
                callback.successHandler(result)
            }
            // A failed call keeps the previous prediction cached, so personDescri may then belong
            // to an older bizValue than the one just sent.
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

    fun predictNextStepInfo(applyProcessInstance: ApplyProcessInstance,
                            bizValue: FetchedValue,
                            callback: CompletionCallback<PersonDescri>
    ) {
        val processId = applyProcessInstance.processDefineId
        val taskId = applyProcessInstance.taskId
        val body = constructFlowSelectBody(processId, taskId, bizValue.bizData)
        approvalManager.predictNextStepInfo(body, object : CompletionCallback<PersonDescri> {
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
     * Predicts from an already fetched process detail instead of an apply instance; the ids and
     * body are taken and built the same way.
     */
    fun predictNextStepInfo(processDetail: ProcessDetail,
                            bizValue: FetchedValue,
                            callback: CompletionCallback<PersonDescri>
    ) {
        val processId = processDetail.processDefineId
        val taskId = processDetail.taskId
        val body = constructFlowSelectBody(processId, taskId, bizValue.bizData)
        approvalManager.predictNextStepInfo(body, object : CompletionCallback<PersonDescri> {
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
     * Works like the overload above, except that the chosen option's choiceId and choiceName from
     * approvalOpinion are added to the request body.
     */
    fun predictNextStepInfo(processDetail: ProcessDetail,
                            bizValue: FetchedValue,
                            approvalOpinion: ApprovalOpinion,
                            callback: CompletionCallback<PersonDescri>
    ) {
        val processId = processDetail.processDefineId
        val taskId = processDetail.taskId
        val body = constructFlowSelectBody(processId, taskId, bizValue.bizData, approvalOpinion.choiceId, approvalOpinion.choiceName)
        approvalManager.predictNextStepInfo(body, object : CompletionCallback<PersonDescri> {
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
