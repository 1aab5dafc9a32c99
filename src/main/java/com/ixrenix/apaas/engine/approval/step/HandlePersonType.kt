package com.ixrenix.apaas.engine.approval.step

/**
 * 下一步审批人
 *
 * 处理结果的枚举类型描述
 *
 *
 * */
internal enum class HandlePersonType {

    /**
     * 用户已经选择审批人，或者[com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri.isJoinNode]
     */
    SELECTEDPERSON,

    /**
     * 用户需要进行选择审批人
     */
    CHOICEPERSONS,

    /**
     * 需要组织的映射节点 >= 2
     */
    JOIN,

    /**
     * 下一步是结束节点
     */
    END,

    /**
     * 结果异常
     */
    ERROR,
}
