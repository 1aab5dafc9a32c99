package com.ixrenix.apaas.android.visitflow

/**
 * Page type codes and parameter keys shared by the visit flow pages; values must match the page
 * configuration.
 */
object VisitWorkConst {
    /**
     * 门店详情页面类型
     */
    val storeDetailPageType = "60"

    /**
     * 拜访流程列表页面类型
     */
    val visitListPageType = "61"

    /**
     * 拜访流程表单填写页面类型
     */
    val submitFormPageType = "62"

    /**
     * 拜访流程参数 (键)
     */
    val visitWorkParams = "__visitworkparams"

    /**
     * 拜访流程配置属性 (键)
     */
    val visitWork = "visitwork"

    /**
     * 通知刷新拜访流程列表页面 (键)
     */
    val stepStatusUpdated = "visitworkrefreshlist"

    /**
     * 拜访流程步骤 (键)
     */
    val visitWorkStep = "visitWorkStep"
}
