/*
 * Loads the detail of a flow step and submits draft-resubmit, hasten and share actions for it.
 * Loading the detail caches the ProcessDetail and also a plain map copy of it. Each submit method
 * takes a ProcessDetail and reads the task id, task name and instance id from it. It then looks up
 * the matching choice to get the model and logic codes for the request. Submit results are passed
 * straight to the caller and not cached, and failures are forwarded unchanged.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructHastenSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewFlowFromDraftSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructShareSubmitBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

class ReviewApplyStep(private val approvalManager: ApprovalManager) {
    private var _processDetail: ProcessDetail? = null
    /**
     * Mirrors _processDetail as a generic map; both are replaced together on each successful
     * detail fetch.
     */
    private var _processDetailRaw: Map<*,*>? = null
    val processDetail: ProcessDetail? get() = _processDetail
    /**
     * The map was built from a JSON copy, so edits through it change only the cached raw copy,
     * never processDetail.
     */
    val processDetailRaw: MutableMap<String, Any>? get() = _processDetailRaw as MutableMap<String, Any>?

    fun getFlowStepDetail(instanceId: String,
                          taskId: String,
                          taskKey: String,
                          defineId: String,
                          callback: CompletionCallback<ProcessDetail>
    ) {
        approvalManager.getFlowStepDetail(instanceId, taskId, taskKey, defineId, object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                _processDetail = result
                // Round-trips the detail through JSON to get a map view; Gson's Map parsing turns
                // nested objects into maps, arrays into lists and numbers into doubles, so a count
                // of 5 reads back as 5.0.
                val gson = Gson()
                _processDetailRaw = gson.fromJson(gson.toJson(_processDetail), MutableMap::class.java) as Map<String, Any>
                callback.successHandler(result)
            }
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

    /**
     * Resubmits a saved draft as a new flow: the body carries the task and instance ids plus the
     * business object name and property from the mobile UI config, and the form's attachments are
     * uploaded with it.
     */
    fun applyTempSaveFlowProcess(processDetail: ProcessDetail,
                                 bizValue: FetchedValue,
                                 callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val objName = processDetail.taskUiConfig.mobileui.businessobjname
        val objPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        val body = constructNewFlowFromDraftSubmitBody(taskId, taskName, processInstanceId,
            bizData, objName, objPropertyName, "false", "", "")
        val fileInfoList = arrayListOf<UploadFileInfo>()
        bizValue.fileInfo.forEach {
            fileInfoList.add(UploadFileInfo(it.toMap()))
        }

        // The detail must offer a choice whose id equals the DRAFT option's number as text, with
        // both codes set; otherwise the !! below throws NullPointerException before any request is
        // sent.
        val choice = processDetail.choices?.find { it.choiceId == ApprovalOptions.DRAFT.i.toString() }
        val logicCode = choice?.logicCode
        val modelCode = choice?.modelCode
        approvalManager.applyFlowProcess(modelCode!!, logicCode!!, body, fileInfoList,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(t: ApplyProcessInstance) {
                    callback.successHandler(t)
                }
                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * Sends a hasten request for the current task with no attachments; the manager's untyped
     * result is turned into a string, with null becoming an empty string.
     */
    fun applyHastenProcess(processDetail: ProcessDetail,
                           bizValue: FetchedValue,
                           callback: CompletionCallback<String>
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val objName = processDetail.taskUiConfig.mobileui.businessobjname
        val objPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        val body = constructHastenSubmitBody(taskId, taskName, processInstanceId, bizData, objName, objPropertyName)

        // Uses the same lookup rule as the draft path, keyed by the HASTEN option.
        val choice = processDetail.choices?.find { it.choiceId == ApprovalOptions.HASTEN.i.toString() }
        val logicCode = choice?.logicCode
        val modelCode = choice?.modelCode
        val fileInfoList = arrayListOf<UploadFileInfo>()

        approvalManager.applyFlowProcessWithoutResult(modelCode!!, logicCode!!, body, fileInfoList,
            object : CompletionCallback<Any?> {
                override fun successHandler(t: Any?) {
                    callback.successHandler(t?.toString() ?: "")
                }
                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * Shares the task with the users in userList, which goes into the body as given; unlike
     * hasten, the body carries no business object name or property.
     */
    fun applyShareProcess(processDetail: ProcessDetail, userList: String, bizValue: FetchedValue,
                          callback: CompletionCallback<String>) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val body = constructShareSubmitBody(taskId, taskName, processInstanceId, bizData, userList)

        // Requires a SHARE choice with model and logic codes, or the !! throws.
        val choice = processDetail.choices?.find { it.choiceId == ApprovalOptions.SHARE.i.toString() }
        val logicCode = choice?.logicCode
        val modelCode = choice?.modelCode
        val fileInfoList = arrayListOf<UploadFileInfo>()

        approvalManager.applyFlowProcessWithoutResult(modelCode!!, logicCode!!, body, fileInfoList,
            object : CompletionCallback<Any?> {
                override fun successHandler(t: Any?) {
                    callback.successHandler(t?.toString() ?: "")
                }
                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }
}
