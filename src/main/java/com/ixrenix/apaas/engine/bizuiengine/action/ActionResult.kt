/*
 * Holds the outcome kind that an executed action reports to its caller.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

open class ActionResult(val type: Type) {
    enum class Type {
        DISMISS,//被阻断不再继续执行
        ASYNC,//阻断执行暂停，等待异步处理结果
        YES,//一直执行到底
        ERROR//发生异常中断
    }

}
