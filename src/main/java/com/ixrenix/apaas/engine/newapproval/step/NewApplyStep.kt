/*
 * Starts or temp-saves an approval flow instance through ApprovalManager, using UI metadata and
 * fetched business values. Both request methods build the same body and attachment list. They
 * differ in which logic and module codes they read from uiConfig.actions and in which manager call
 * they make. A successful apply stores the instance and values. applyDraftProcess then uses that
 * stored instance to choose between apply and temp-save.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructFlowApplyBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * 发起审批
 * */
class NewApplyStep(private val approvalManager: ApprovalManager) {
    private var _applyProcess: ApplyProcessInstance? = null;
    private var _bizValue: FetchedValue? = null;

    var applyProcess: ApplyProcessInstance? = null
        get() = _applyProcess;

    var bizValue: FetchedValue? = null
        get() = _bizValue;

    fun applyFlowProcess(instanceName: String, uiInfo: NewUiInfo, bizValue: FetchedValue, callback: CompletionCallback<ApplyProcessInstance>) {
        val definename = uiInfo.defineName
        // Only an empty instanceName falls back to the definition name; a blank one such as " " is
        // kept as given.
        val name = if (instanceName.isEmpty()) definename else instanceName
        val definekey = uiInfo.definekey
        val objectname = uiInfo.mobileUi.businessobjname
        val objectpk = uiInfo.mobileUi.businessobjpropertyname
        val body = constructFlowApplyBody(definekey, name, objectname, objectpk, bizValue.bizData)

        // Each file entry becomes a map wrapped as an upload record, keeping the original order.
        val attachs = bizValue.fileInfo.map {
            UploadFileInfo(map = it.toMap())
        }

        val actions = uiInfo.uiConfig.actions
        // Apply reads the apply logic and module codes, while temp-save reads its own pair.
        val logiccode = actions.applylogiccode
        val modulecode = actions.applylogicmodelcode

        approvalManager.applyFlowProcess(modulecode, logiccode, body, attachs, object : CompletionCallback<ApplyProcessInstance> {
            override fun successHandler(result: ApplyProcessInstance) {
                // State is written only on success, so a failed apply leaves any earlier instance
                // and values in place.
                _bizValue = bizValue;
                _applyProcess = result;
                callback.successHandler(result);
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e);
            }
        })
    }
    fun applyDraftProcess(instanceName: String, uiInfo: NewUiInfo, bizValue: FetchedValue, callback: CompletionCallback<ApplyProcessInstance>) {
        // Once a prior apply has succeeded, drafts are temp-saved. Until then, the draft goes
        // through a full apply, which creates and stores the instance.
        if(_applyProcess != null) {
            applyTempSaveFlowProcess(instanceName, uiInfo, bizValue, callback)
        }else{
            applyFlowProcess(instanceName, uiInfo, bizValue, callback)
        }
    }

    fun applyTempSaveFlowProcess(instanceName: String, uiInfo: NewUiInfo, bizValue: FetchedValue, callback: CompletionCallback<ApplyProcessInstance>) {
        val definename = uiInfo.defineName
        val name = if (instanceName.isEmpty()) definename else instanceName
        val definekey = uiInfo.definekey
        val objectname = uiInfo.mobileUi.businessobjname
        val objectpk = uiInfo.mobileUi.businessobjpropertyname
        val body = constructFlowApplyBody(definekey, name, objectname, objectpk, bizValue.bizData)

        val attachs = bizValue.fileInfo.map {
            UploadFileInfo(map = it.toMap())
        }

        val actions = uiInfo.uiConfig.actions
        val logiccode = actions.tempsavelogiccode
        val modulecode = actions.tempsavemodelcode

        // This manager call returns no instance, so success is reported with the stored one.
        approvalManager.applyFlowProcessWithoutResult(modulecode, logiccode, body, attachs, object : CompletionCallback<Any?> {
            override fun successHandler(result: Any?) {
                // Unlike the apply path, only the values are replaced here; the stored instance is
                // kept.
                _bizValue = bizValue
                // The temp-save call yields no instance, so the caller receives the one stored by the earlier apply.
                val instance = _applyProcess
                if (instance != null) {
                    callback.successHandler(instance)
                } else {
                    // This branch runs when temp-save is called directly before any apply has
                    // succeeded, and the callback then receives null.
                    @Suppress("UNCHECKED_CAST")
                    (callback as CompletionCallback<ApplyProcessInstance?>).successHandler(null)
                }
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e);
            }
        })
    }
}
