package com.ixrenix.apaas.engine.bizuiengine.protocol

/**
 * 数据相关时机检测
 * @property NEVER 无检验
 * @property VALUE_CHANGE 值改变时触发检验
 * @property VALUE_FETCH 取值触发检验
 */
enum class ConstraintCheckOccasion{
    NEVER,
    /**
     * VALUE_CHANGE is the only occasion on which updateCtrlConstraintCheckResult runs the check
     * and shows its result.
     */
    VALUE_CHANGE,
    VALUE_FETCH,
}
