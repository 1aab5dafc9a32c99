/*
 * Shared keys for link, page-status and trace parameters, plus the three page-status values for
 * new, edit and readonly.
 */
package com.ixrenix.apaas.engine.bizuiengine

/**
 *@Description: 页面通用的常量
 */

/**
 * 联动参数
 */
const val linkParamKey ="__linkparam"

/**
 * 界面状态
 */
const val pageStatusKey = "__pagestatus"



/**
 *  跟踪参数
 */
const val traceParamKey = "__traceParam"

const val pageStatusNew = "1"
const val pageStatusEdit = "2"
const val pageStatusReadonly = "3"
