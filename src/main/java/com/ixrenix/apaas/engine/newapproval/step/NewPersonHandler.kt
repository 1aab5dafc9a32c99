/*
 * Lists approver selection outcomes returned by HandlePersonStep, including ERROR for bad data and
 * SELECTED for comma-joined ids.
 */
package com.ixrenix.apaas.engine.newapproval.step

/**
 * 审批流选人的不同选择类型枚举
 * */
enum class NewPersonHandler {
    /**
     * 不作权限选择
     * */
    NULL,
    /**
     * 只能选单人
     * */
    SINGLE,
    /**
     * 可以多选
     * */
    MULTI,

    ERROR,

    SELECTED,
    /**
     * 表示是结束事件，不用处理
     * */
    END
}
