/*
 * Fetches a task's step detail and keeps it in two forms: the typed object, and a map made by
 * writing it to JSON and parsing that JSON back. Both getters return the last successful result. A
 * failure is only passed on and leaves the kept values as they were.
 */
package com.ixrenix.apaas.engine.approval.step

import com.google.gson.Gson
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.utils.CompletionCallback

/** Fetches a task's step detail and keeps it, also as a plain map for the page's scripts. */
class ReviewApplyStep(private val approvalManager: ApprovalManager) {
    private var processDetail: ProcessDetail? = null
    /**
     * Mirrors processDetail as a generic map. Because Gson reads numbers into a Map as Double, a
     * field holding 3 shows up here as 3.0.
     */
    private var processDetailRaw: MutableMap<String, Any>? = null

    fun getProcessDetail(): ProcessDetail? = processDetail

    fun getProcessDetailRaw(): MutableMap<String, Any>? = processDetailRaw

    fun getFlowStepDetail(instanceId: String, taskId: String, taskKey: String, defineId: String,
                          callback: CompletionCallback<ProcessDetail>) {
        approvalManager.getFlowStepDetail(instanceId, taskId, taskKey, defineId, object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                // Both fields are set before the callback runs, so the callback sees the typed and
                // the map forms of the same result.
                processDetail = result
                val gson = Gson()
                @Suppress("UNCHECKED_CAST")
                processDetailRaw = gson.fromJson(gson.toJson(result), MutableMap::class.java) as MutableMap<String, Any>
                callback.successHandler(result)
            }

            // Neither field is cleared, so after a failure the getters still return the previous
            // task's detail.
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }
}
