/*
 * Exposes the workflow approval endpoints as one function each, all sending a POST through the
 * BizServiceTask taken from the caller's task group and returning that request's BizHttpOKResult
 * directly. Callers build and own every request body. The object keeps no state, so the calls
 * carry no ordering rules between them.
 */
package com.ixrenix.apaas.engine.approval.network

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

/**
 * Each call posts its body to one fixed workflow path within the given task group.
 */
object ApprovalAPIRequest {

    // 获取分类 流程列表
    fun getFlowCategoryDetail(taskGroup: BizTaskGroup): BizHttpOKResult {
        // This is the only call that takes no body from the caller; it always posts an empty map.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getflowcategorydetail", emptyMap<String, Any>()
            )
        }
    }

    // 删除草稿
    fun deleteDraft(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The body is forwarded as given, with no checks, so its shape must already match what the
        // batch delete path expects.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/batchDelete", body
            )
        }
    }

    // 列表
    fun getMyProcessList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The caller's body is sent unchanged to fetch the caller's own process list.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getmyprocesslist", body
            )
        }
    }

    // 流程详情
    fun getFlowStepDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The step detail for one flow is requested with whatever identifiers the caller puts in
        // body.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getflowstepdetail", body
            )
        }
    }

    // 预测下一步骤信息
    fun predictNextStepInfo(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The path predicts the next step's information; the result comes back exactly as the task
        // group returns it.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/predictnextstepinfo", body
            )
        }
    }

    // 获取回退节点列表
    fun getFallbackNodeList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The fallback node list and the fallback node detail below use separate paths but the
        // same pass-through pattern.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
            "/api/teapi/workflow/flow/getfallbacknodelist", body
            )
        }
    }

    // 获取回退节点详情
    fun getFallbackNodeDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
            "/api/teapi/workflow/flow/getfallbacknodedetail", body
            )
        }
    }

    // 预新增流程
    fun preAddFlow(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The pre-add flow path is posted with the caller's body, following the same pattern as
        // every other call here.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
            "/api/teapi/workflow/flow/preaddflow", body
            )
        }
    }
}
