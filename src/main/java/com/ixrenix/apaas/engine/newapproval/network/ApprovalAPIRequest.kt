/*
 * Wraps workflow approval HTTP endpoints as one-call functions on a stateless object. Each method
 * asks the given BizTaskGroup to run a request with a BizServiceTask. Inside the lambda, it posts
 * to a fixed path through postBizURIRequest2 and returns the resulting BizHttpOKResult directly.
 * Callers build every request body themselves, and the methods forward it unchanged. Nothing here
 * enforces an order between endpoints or inspects the response.
 */
package com.ixrenix.apaas.engine.newapproval.network

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

/**
 * 审批 http请求
 *
 */
object ApprovalAPIRequest {

    /**
     * 流程分类详情
     *
     * @param taskGroup
     */
    fun getFlowCategoryDetail(taskGroup: BizTaskGroup): BizHttpOKResult {
        // Takes no caller body; the lambda builds a new map with no entries on every call, so each
        // call posts the same payload to the category-detail path.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getflowcategorydetail",
                mapOf<String, Any>()
            )
        }
    }

    /**
     * 删除草稿
     *
     * {"categoryCode":"","flowCode":"","flowInstIds":""}
     */
    fun deleteDraft(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The body is typed as Any, so nothing here checks its shape; the doc comment above lists
        // the keys this endpoint is documented with.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/batchDelete",
                body
            )
        }
    }

    /**
     *  获取我的待办数量
     *
     */
    fun getMyProcessCount(taskGroup: BizTaskGroup): BizHttpOKResult {
        // Like getFlowCategoryDetail it takes no caller body, but it passes a String literal
        // instead of a map, so the two no-argument requests hand postBizURIRequest2 different
        // argument types.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getmyprocesscount",
                ""
            )
        }
    }
    //{"pageNo":1,"pageSize":10000,"orderField":1,
    // "orderType":1,"searchKeys":"","flowType":1,"categoryCode":""}

    /**
     *  我发起的 已结束
     */
    fun getMyProcessList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The comment block just above, with paging, ordering, search, flowType and categoryCode
        // keys, is a sample body for this call; it is forwarded untouched.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getmyprocesslist",
                body
            )
        }
    }

    /**
     * 审批详情
     * {"FlowInstID":"4e4c4070-aa61-40dd-e40b-7566d3645fb4",
     * "StepInstID":"7ab9cd1e-b85c-4552-b5b0-0b28444c5bb8"}
     */
    fun getFlowStepDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The sample body pairs a flow instance ID with a step instance ID, which identifies the
        // step whose detail is requested.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getflowstepdetail",
                body
            )
        }
    }


    /**
     * 预测下一步
     * {"approvalStatus":1,"flowCategory":"0001","flowInstID":"4e4c4070-aa61-40dd-e40b-7566d3645fb4","isEditMode":false,
     * "nodeCode":"Node_42697409","nodes":[],"option":"","stepInstID":"7ab9cd1e-b85c-4552-b5b0-0b28444c5bb8"}
     */
    fun predictNextStepInfo(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // predictNextStepInfo, getFallbackNodeList and getFallbackNodeDetail share the same
        // documented sample body and differ only in the path they post to.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/predictnextstepinfo",
                body
            )
        }
    }

    /**
     * 可回退节点数组
     *{"approvalStatus":1,"flowCategory":"0001","flowInstID":"4e4c4070-aa61-40dd-e40b-7566d3645fb4","isEditMode":false,
     * "nodeCode":"Node_42697409","nodes":[],"option":"","stepInstID":"7ab9cd1e-b85c-4552-b5b0-0b28444c5bb8"}
     */
    fun getFallbackNodeList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getfallbacknodelist",
                body
            )
        }
    }

    /**
     * 回退节点详情
     * {"approvalStatus":1,"flowCategory":"0001","flowInstID":"4e4c4070-aa61-40dd-e40b-7566d3645fb4","isEditMode":false,
     * "nodeCode":"Node_42697409","nodes":[],"option":"","stepInstID":"7ab9cd1e-b85c-4552-b5b0-0b28444c5bb8"}
     */
    fun getFallbackNodeDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/getfallbacknodedetail",
                body
            )
        }
    }

    /**
     * 创建流程实例
     * {"categoryCode":"","flowCode":"","flowInstIds":""}
     */
    fun preAddFlow(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The documented sample repeats the keys from deleteDraft; apart from the path, the method
        // is built the same way.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/workflow/flow/preaddflow",
                body
            )
        }
    }

    /**
     * 获取工作流提交时带选人人员组
     */
    fun getMenList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The path is built by joining string literals on each call; its last two segments are
        // fixed here and are not taken from body.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                "/api/teapi/dy-biz/" + "1039104191773151331" + "/" + "6666666666668888",
                body
            )
        }
    }
}
