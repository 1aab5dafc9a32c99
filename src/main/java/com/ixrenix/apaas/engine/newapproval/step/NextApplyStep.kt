/*
 * Turns each approval action (start a new flow, start from a draft, handle a task in progress, add
 * a signer, communicate, withdraw, abandon, delete) into a request body and sends it through
 * ApprovalManager. Each action reads the task id, task name and process instance id, takes
 * business data from FetchedValue and the business object names from the UI config, and builds the
 * body with a matching construct*SubmitBody helper. It then picks a model code and a logic code,
 * either from the node's action config or from a Choice, and calls applyFlowProcess. The result
 * goes back to the caller's callback unchanged. The only state is the injected manager, so the
 * calls are independent and need no particular order.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructAbandonSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructAddPersonSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructCommentSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructEditedFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewDeleteSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewFlowFromDraftSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructWithDrawSubmitBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Every request goes through the single ApprovalManager passed in, and no per-call data is kept
 * between calls.
 */
class NextApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * 流程提交
     */
    fun applyProcess(
        applyProcessInstance: ApplyProcessInstance,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Task identity comes from an ApplyProcessInstance here, whereas every other action reads
        // it from a ProcessDetail.
        val taskId = applyProcessInstance.taskId
        val taskname = applyProcessInstance.taskName
        val processinstanceid = applyProcessInstance.processInstanceId
        val bizData = bizValue.bizData

        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname
        // The join-node flag describes the next step's handlers, not the current task, and is
        // passed as text because the body builder takes string fields.
        val isjoinnode = personDescri.isJoinNode.toString()
        // A null turn type becomes an empty string, so the body always carries a string for this
        // field.
        val turnType = personDescri.turnType ?: ""
        // The selected next-step member id is passed through as given; no check for blank or
        // duplicate ids happens here.
        val nextHandlers = nextStepMemberID

        val submitParam =
            constructNewFlowSubmitBody(
                taskId,
                taskname,
                processinstanceid,
                bizData,
                businessobjname,
                businessobjpropertyname,
                isjoinnode,
                nextHandlers,
                turnType
            )

        // Both codes come from the start UI's submit action and together select the server-side
        // logic that receives the body.
        val modelCode = uiInfo.uiConfig.actions.submitlogicmodelcode
        val logicCode = uiInfo.uiConfig.actions.submitlogiccode
        // Unlike withdraw, abandon, delete, communicate and add-signer, the submit overloads pass
        // bizValue.fileInfo, so attachments go out with the flow.
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                // Success and failure are forwarded to the caller unchanged; there is no mapping,
                // retry or logging on either path.
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 从草稿中启动流程
     */
    fun applyProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Same fields as a fresh submit, but read from the draft's ProcessDetail so the existing
        // draft instance is started instead of a new one.
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processinstanceid = processDetail.processInstanceId
        val bizData = bizValue.bizData

        // Business object names come from the task's UI config (mobileui) rather than from a
        // NewUiInfo startup config.
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        val isjoinnode = personDescri.isJoinNode.toString()
        val turnType = personDescri.turnType ?: ""
        val nextHandlers = nextStepMemberID

        // The draft-specific builder is used in place of constructNewFlowSubmitBody, even though
        // both receive the same nine values in the same order.
        val submitParam =
            constructNewFlowFromDraftSubmitBody(
                taskId,
                taskname,
                processinstanceid,
                bizData,
                businessobjname,
                businessobjpropertyname,
                isjoinnode,
                nextHandlers,
                turnType
            )

        // Submit codes are taken from the draft task's action config; no Choice can override them
        // on this path.
        val modelCode = processDetail.taskUiConfig.actions.submitlogicmodelcode
        val logicCode = processDetail.taskUiConfig.actions.submitlogiccode
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 流程处理中办理
     */
    fun applyProcess(
        choice: Choice?,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri?,
        nextStepMemberID: String?,
        approvalOpinion: ApprovalOpinion,
        rollbackNodeKey: String?,
        turnType: String?,
        notifyUsers: String?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        // This flag is the current node's join-node state; the next step's flag is derived
        // separately below from personDescri.
        val isJoinNode = processDetail.isJoinNode.toString()
        val bizData = bizValue.bizData
        // A null rollback key is sent as an empty string, which is what a non-rollback choice
        // produces.
        val rollbackNodeKeyStr = rollbackNodeKey ?: ""
        // Choice id, name and comments come from approvalOpinion, not from the choice parameter,
        // which only affects the model and logic codes below.
        val choiceId = approvalOpinion.choiceId
        val choiceName = approvalOpinion.choiceName
        val comment = approvalOpinion.comments
        val bizObjName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // Example: with no person description this yields "false"; if personDescri.isJoinNode is
        // true it yields "true".
        val isJoinNodeNext = personDescri?.isJoinNode?.toString() ?: "false"
        // Null next handler, turn type and notify list each become an empty string, so the body
        // never carries a null for these fields.
        val nextHandler = nextStepMemberID ?: ""
        val nextTurnType = turnType ?: ""
        val notifyHandler = notifyUsers ?: ""
        val submitParam = constructEditedFlowSubmitBody(
            taskId,
            taskname,
            processInstanceId,
            isJoinNode,
            bizData,
            rollbackNodeKeyStr,
            choiceId,
            choiceName,
            comment,
            bizObjName,
            bizPropertyName,
            isJoinNodeNext,
            nextHandler,
            nextTurnType,
            notifyHandler
        )
        // 选项未配置逻辑时回退到节点的提交逻辑
        val modelCode =
            if (choice == null || choice.modelCode.isBlank()) processDetail.taskUiConfig.actions.submitlogicmodelcode else choice.modelCode
        // Each code falls back on its own. A choice with a blank modelCode but logicCode "L1"
        // sends the node's submit model code together with "L1".
        val logicCode =
            if (choice == null || choice.logicCode.isBlank()) processDetail.taskUiConfig.actions.submitlogiccode else choice.logicCode
        // File info is included here, as in the other two submit overloads.
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    ///////////加签&抄送///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 加签&抄送 列表拿取
     */
    fun getAddedMemberList(
        processDetail: ProcessDetail,
        callback: CompletionCallback<MemberTree>
    ) {
        // The body is a flat string map with three keys, filled from the process definition key,
        // the definition name and the current task name.
        val bodyParams = mutableMapOf<String, String>()
        bodyParams["af_keyword"] = processDetail.processDefineKey
        bodyParams["af_processdefinename"] = processDetail.processDefineName
        bodyParams["af_taskname"] = processDetail.taskName
        // The caller's callback is passed straight to the manager, so the MemberTree result is not
        // wrapped or changed here.
        approvalManager.getAddedMemberList(bodyParams, callback)
    }

    /**
     * 流程正常处理过程中的加签
     */
    fun applyWithCommAdded(
        choice: Choice,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>,
        nextStepMemberID: String
    ) {
        // The identity and business fields match the handling overload, but no opinion, rollback
        // or next-step flags are sent.
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val bizObjName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // The selected member id is sent as the person being added, reusing the next-step slot of
        // the body builder.
        val submitParam = constructAddPersonSubmitBody(
            taskId,
            taskname,
            processInstanceId,
            bizData,
            bizObjName,
            bizPropertyName,
            nextStepMemberID
        )
        // Codes are taken only from the choice, with no isBlank fallback to the node config, so
        // blank codes are sent as they are.
        val modelCode = choice.modelCode
        val logicCode = choice.logicCode
        // No file info is passed for add-signer, so attachments in bizValue are not uploaded on
        // this path.
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    ///////////流程提交///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 带意见提交沟通
     */
    fun applyWithCommunicate(
        choice: Choice,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData

        val bizObjName = processDetail.taskUiConfig.mobileui.businessobjname
        val bizPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // The free-text comments go into the body; the choice supplies only the codes below.
        val submitParam = constructCommentSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            comments,
            bizObjName,
            bizPropertyName
        )

        // As with add-signer, there is no fallback to the node's submit codes when the choice's
        // codes are blank.
        val modelCode = choice.modelCode
        val logicCode = choice.logicCode
        // Attachments are not sent when communicating, even though bizData is.
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    ///////////流程撤回///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 撤回某流程
     */
    fun applyWithDrawProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        choice: Choice?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processinstanceid = processDetail.processInstanceId
        val bizData = bizValue.bizData

        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // The withdraw body carries the comments together with the usual task identity and
        // business object names.
        val submitParam =
            constructWithDrawSubmitBody(
                taskId,
                taskname,
                processinstanceid,
                bizData,
                comments,
                businessobjname,
                businessobjpropertyname
            )
        // Any non-null choice wins for both codes, even a blank one, unlike the handling overload,
        // which falls back when a code is blank. Without a choice, the node's withdraw codes are
        // used.
        val modelCode = if (choice != null) choice.modelCode else processDetail.taskUiConfig.actions.withdrawmodelcode
        val logicCode = if (choice != null) choice.logicCode else processDetail.taskUiConfig.actions.withdrawlogiccode
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    ///////////流程作废///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 作废某流程
     */
    fun applyAbandonProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processinstanceid = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        val submitParam =
            constructAbandonSubmitBody(
                taskId,
                taskname,
                processinstanceid,
                bizData,
                comments,
                businessobjname,
                businessobjpropertyname
            )
        // Abandon always uses the node's own abandon codes; no Choice parameter exists to override
        // them.
        val modelCode = processDetail.taskUiConfig.actions.abandonmodelcode
        val logicCode = processDetail.taskUiConfig.actions.abandonlogiccode
        // No file info is sent; abandoning passes only the body built above.
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    ///////////删除草稿///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 新版本删除某流程
     */
    fun applyNewDeleteProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskname = processDetail.taskName
        val processinstanceid = processDetail.processInstanceId
        val bizData = bizValue.bizData

        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // The delete body has no comments field, only task identity, business data and the
        // business object names.
        val submitParam =
            constructNewDeleteSubmitBody(
                taskId,
                taskname,
                processinstanceid,
                bizData,
                businessobjname,
                businessobjpropertyname
            )
        // The node's delete codes select the server logic, and no choice can override them.
        val modelCode = processDetail.taskUiConfig.actions.deletemodelcode
        val logicCode = processDetail.taskUiConfig.actions.deletelogiccode
        approvalManager.applyFlowProcess(
            modelCode,
            logicCode,
            submitParam,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 老版本删除草稿
     */
    fun applyOldDeleteProcess(
        instanceId: String,
        callback: CompletionCallback<Boolean>
    ) {
        // Old-style draft deletion needs only the instance id and goes through deleteDraft rather
        // than applyFlowProcess, reporting a Boolean instead of an ApplyProcessInstance.
        approvalManager.deleteDraft(instanceId, callback)
    }
}
