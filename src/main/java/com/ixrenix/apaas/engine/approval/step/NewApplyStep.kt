/*
 * Starts a new approval instance from UI startup info and fetched business values, then keeps the
 * result. applyFlowProcess builds the request body, converts the attached files and submits
 * through ApprovalManager with the apply codes from the UI actions. Only on success are the
 * business value and the returned instance stored, where the applyProcess and bizValue getters
 * read them.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructFlowApplyBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * 新审批的流程
 *
 * */
class NewApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * Set only by a successful applyFlowProcess; a failed call leaves the previous value in place.
     */
    private var _applyProcess: ApplyProcessInstance? = null

    private var _bizValue: FetchedValue? = null

    var applyProcess: ApplyProcessInstance? = null
        get() = _applyProcess

    var bizValue: FetchedValue? = null
        get() = _bizValue

    /**
     * @param instanceName 审批的业务名称 如果为空，就那就默认用审批定义名字
     */
    fun applyFlowProcess(instanceName: String, uiInfo: NewUiInfo, bizValue: FetchedValue, callback: CompletionCallback<ApplyProcessInstance>) {

        val dName = uiInfo.defineName
        // Only an empty name falls back to the definition name; a blank name such as " " is kept.
        val finalName = if (instanceName.isEmpty()) dName else instanceName

        val definekey = uiInfo.definekey

        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname

        val paramsMap = constructFlowApplyBody(definekey, finalName, businessobjname, businessobjpropertyname, bizValue.bizData)
        val uploadFileInfoList = arrayListOf<UploadFileInfo>()
        // Each fetched file entry is turned into an UploadFileInfo built from its map form.
        for (info in bizValue.fileInfo) {
            uploadFileInfoList.add(UploadFileInfo(info.toMap()))
        }
        uiInfo.uiConfig.actions.apply {
            val logiccode = applylogiccode
            val modelcode = applylogicmodelcode

            this@NewApplyStep.approvalManager.applyFlowProcess(modelcode, logiccode, paramsMap, uploadFileInfoList, object : CompletionCallback<ApplyProcessInstance> {
                // 赋值
                override fun successHandler(result: ApplyProcessInstance) {
                    // Both values are stored before the caller is notified, so the getters already
                    // hold them inside the caller's success handler.
                    this@NewApplyStep._bizValue = bizValue
                    _applyProcess = result
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }

            })

        }


    }
}
