/*
 * Two-value tag for where the member picker's data comes from.
 */
package com.ixrenix.apaas.widget.view.memberpicker

/**
 * 通过设置*Enum的方式标示数据的来源
 * ORGID:通过部门的id去获取数据
 * SEARCH:通过搜索的方式获取数据
 */
enum class RequestType{
    ORGID,
    SEARCH
}
