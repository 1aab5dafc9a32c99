/*
 * Submits follow-up actions on an existing approval instance: a submission to the next step, a
 * submission with an approval opinion and an optional rollback node, withdraw, abandon and delete.
 * Each method copies the task id, task name, instance id, business data and business object names
 * from either an ApplyProcessInstance with its NewUiInfo or a ProcessDetail. It builds a body with
 * the matching construct helper and calls ApprovalManager.applyFlowProcess with the model and
 * logic codes from the matching action config entries. Results and errors go to the caller
 * unchanged, and the class keeps no state between calls.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.engine.approval.constructAbandonSubmitBody
import com.ixrenix.apaas.engine.approval.constructEditedFlowSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewDeleteSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewFlowFromDraftSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewFlowSubmitBody
import com.ixrenix.apaas.engine.approval.constructWithDrawSubmitBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * 审批
 * */
internal class NextApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * Submits from an ApplyProcessInstance, reading the business object names from uiInfo.mobileUi
     * and the submit codes from uiInfo.uiConfig.actions.
     */
    fun applyProcess(applyProcessInstance: ApplyProcessInstance, uiInfo: NewUiInfo, bizValue: FetchedValue, personDescri: PersonDescri, nextStepMemberID: String, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = applyProcessInstance.taskId
        val taskName = applyProcessInstance.taskName

        val processInstanceId = applyProcessInstance.processInstanceId

        val bizData = bizValue.bizData

        val bizName = uiInfo.mobileUi.businessobjname
        val bizPropertyName = uiInfo.mobileUi.businessobjpropertyname

        // The join flag is sent as a string, "true" or "false".
        val isJoin = personDescri.isJoinNode.toString()
        val nextPersonMemberId = nextStepMemberID

        val paramsMap = constructNewFlowSubmitBody(taskId, taskName, processInstanceId, bizData, bizName, bizPropertyName, isJoin, nextPersonMemberId)

        uiInfo.uiConfig.actions.apply {
            val modelcode = submitlogicmodelcode
            val submitlogiccode = submitlogiccode

            // Passes null as the file list, unlike the ProcessDetail submit overloads, which pass
            // bizValue.fileInfo.
            approvalManager.applyFlowProcess(modelcode, submitlogiccode, paramsMap, null, object : CompletionCallback<ApplyProcessInstance> {
                // The wrapper adds nothing, so success and failure reach the caller exactly as
                // ApprovalManager reports them.
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
        }

    }




    /**
     * Submits a process loaded as a ProcessDetail, reading names and submit codes from its
     * taskUiConfig. The body comes from constructNewFlowFromDraftSubmitBody rather than
     * constructNewFlowSubmitBody.
     */
    fun applyProcess(processDetail: ProcessDetail, bizValue: FetchedValue, personDescri: PersonDescri, nextStepMemberID: String, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = processDetail.taskId
        val taskName = processDetail.taskName

        val processInstanceId = processDetail.processInstanceId

        val bizData = bizValue.bizData

        val bizName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname

        // Here the join flag comes from personDescri, not from processDetail as in the opinion
        // overload.
        val isJoin = personDescri.isJoinNode.toString()
        val nextPersonMemberId = nextStepMemberID


        val paramsMap = constructNewFlowFromDraftSubmitBody(taskId, taskName, processInstanceId, bizData, bizName, bizPropertyName, isJoin, nextPersonMemberId)

        processDetail.taskUiConfig.actions.apply {
            val modelcode = submitlogicmodelcode
            val submitlogiccode = submitlogiccode
            // The fetched file info list is passed straight through, without the UploadFileInfo
            // conversion that NewApplyStep performs.
            approvalManager.applyFlowProcess(modelcode, submitlogiccode, paramsMap, bizValue.fileInfo, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })

        }

    }


    /**
     * Submits a decision carrying an opinion on a ProcessDetail. personDescri, nextStepMemberID
     * and rollbackNodeKey may be null and are replaced by defaults before the body is built.
     */
    fun applyProcess(processDetail: ProcessDetail, bizValue: FetchedValue, personDescri: PersonDescri?, nextStepMemberID: String?, approvalOpinion: ApprovalOpinion, rollbackNodeKey: String?, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = processDetail.taskId
        val taskName = processDetail.taskName

        val processInstanceId = processDetail.processInstanceId

        // The current node's join flag comes from processDetail, separately from the next person's
        // join flag computed below.
        val isJoinNode = processDetail.isJoinNode.toString()
        val bizData = bizValue.bizData
        // A missing rollback node key becomes an empty string.
        val rollbackNode = rollbackNodeKey ?: ""
        val opinionId = approvalOpinion.choiceId

        val opinionName = approvalOpinion.choiceName
        val advice = approvalOpinion.comments

        val bizName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname

        // Without a personDescri, the next-step join flag is "false" and the member id below is
        // empty.
        val isJoin = personDescri?.isJoinNode?.toString() ?: "false"
        val nextPersonMemberId = nextStepMemberID ?: ""


        // All thirteen values are passed by position, so their order must match the parameters of
        // constructEditedFlowSubmitBody.
        val paramsMap = constructEditedFlowSubmitBody(taskId, taskName, processInstanceId, isJoinNode, bizData, rollbackNode, opinionId, opinionName, advice, bizName, bizPropertyName, isJoin, nextPersonMemberId)

        processDetail.taskUiConfig.actions.apply {
            val modelcode = submitlogicmodelcode
            val submitlogiccode = submitlogiccode
            approvalManager.applyFlowProcess(modelcode, submitlogiccode, paramsMap, bizValue.fileInfo, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })

        }
    }

    /**
     * Withdraws the instance with the given comments, using the withdraw model and logic codes. It
     * passes no file list and involves no next approver.
     */
    fun applyWithDrawProcess(processDetail: ProcessDetail, bizValue: FetchedValue, comments: String, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = processDetail.taskId
        val taskName = processDetail.taskName

        val processInstanceId = processDetail.processInstanceId


        val bizData = bizValue.bizData


        val bizName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname


        // Unlike the submit bodies, this one carries the comments but no join flag or next member
        // id.
        val paramsMap = constructWithDrawSubmitBody(taskId, taskName, processInstanceId,bizData, comments, bizName, bizPropertyName)

        processDetail.taskUiConfig.actions.apply {
            val modelcode = withdrawmodelcode
            val logiccode = withdrawlogiccode
            approvalManager.applyFlowProcess(modelcode, logiccode, paramsMap, null, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })

        }


    }

    /**
     * Abandons the instance with comments; it has the same shape as the withdraw call but uses
     * constructAbandonSubmitBody and the abandon codes.
     */
    fun applyAbandonProcess(processDetail: ProcessDetail, bizValue: FetchedValue, comments: String, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = processDetail.taskId
        val taskName = processDetail.taskName

        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData

        val bizName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname


        val paramsMap = constructAbandonSubmitBody(taskId, taskName, processInstanceId,bizData, comments, bizName, bizPropertyName)

        processDetail.taskUiConfig.actions.apply {
            val modelcode = abandonmodelcode
            val logiccode = abandonlogiccode
            approvalManager.applyFlowProcess(modelcode, logiccode, paramsMap, null, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })

        }


    }

    /**
     * Deletes through the delete codes; unlike applyOldDeleteProcess, it goes through
     * applyFlowProcess and returns an ApplyProcessInstance.
     */
    fun applyNewDeleteProcess(processDetail: ProcessDetail, bizValue: FetchedValue, callback: CompletionCallback<ApplyProcessInstance>) {

        val taskId = processDetail.taskId
        val taskName = processDetail.taskName

        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData

        val bizName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname


        // The delete body has no comments, join flag or next member.
        val paramsMap = constructNewDeleteSubmitBody(taskId, taskName, processInstanceId, bizData, bizName, bizPropertyName)

        processDetail.taskUiConfig.actions.apply {
            val modelcode = deletemodelcode
            val logiccode = deletelogiccode
            approvalManager.applyFlowProcess(modelcode, logiccode, paramsMap, null, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })

        }

    }

    /**
     * Deletes a draft by instance id alone and reports a Boolean through the callback rather than
     * an instance.
     */
    fun applyOldDeleteProcess(instanceId: String, callback: CompletionCallback<Boolean>) {

        approvalManager.deleteDraft(instanceId, callback)

    }

}
