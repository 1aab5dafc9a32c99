/*
 * Holds the common settings of an action definition. Each field is read once, at construction,
 * from the given JSON object by its lowercase key through the BaseBean helper getAsString. The
 * class is open, so subclasses can add their own fields.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

open class ActionBean(params: JsonObject): BaseBean(params) {
    /**
     * action类型
     */
    val type: String = getAsString(params, "type")
    // 执行结果失败的提示信息
    val failHint: String = getAsString(params, "failhint")
    // 执行结果成功的提示信息
    val successHint: String = getAsString(params, "successhint")
    // 是否提示
    val isShowHint: String = getAsString(params, "isshowhint")
    // 执行过程中提示信息
    val processHint: String = getAsString(params, "processhint")
    // Action描述
    val desc: String = getAsString(params, "desc")
    // 触发此事件的条件
    val condition: String = getAsString(params, "condition")
}
