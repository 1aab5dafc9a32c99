/*
 * Wraps ApprovalManager.preAddFlow so that the reply is stored before the caller's callback runs.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

/** Fetches what a new application of a flow shows and runs (preaddflow) and keeps it. */
class PreApplyStep(private val approvalManager: ApprovalManager) {
    /**
     * Null until the first successful fetch. A failed fetch keeps the previous value.
     */
    private var uiInfo: NewUiInfo? = null

    fun getUiInfo(): NewUiInfo? = uiInfo

    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>) {
        approvalManager.preAddFlow(processDefineKey, object : CompletionCallback<NewUiInfo> {
            override fun successHandler(result: NewUiInfo) {
                // Stored first, so the callback can already read it through getUiInfo.
                uiInfo = result
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }
}
