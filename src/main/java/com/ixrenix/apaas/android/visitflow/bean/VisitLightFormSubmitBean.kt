/*
 * Holds the values sent when a form is submitted. Callers set the public string fields, then call
 * setPropertyValueMap to copy them into a map keyed by lowercase names.
 */
package com.ixrenix.apaas.android.visitflow.bean

/**
 * 表单提交model
 */
class VisitLightFormSubmitBean {

    // 请求参数 start

    /**
     * 页面编码
     */
    var pageCode = ""
    /**
     * 调查问卷ID
     */
    var collectionid = ""
    /**
     * 提交人用户id
     */
    var submitter = ""
    /**
     * 提交人用户名称
     */
    var submittername = ""
    /**
     * 客户ID
     */
    var customerid = ""
    /**
     * 提交时间
     */
    var submittertime = ""
    /**
     * 客户类型
     */
    var customertype = ""
    /**
     * 客户状态ID
     */
    var customerstatusid = ""
    /**
     * 工作记录id
     */
    var workrecordid = ""
    /**
     * 实际拜访id
     */
    var visitactualid = ""
    /**
     * 拜访id
     */
    var actualvisitid = ""

    // 请求参数 end

    /**
     * 需要提交的参数列表
     */
    val propertyValueMap = mutableMapOf<String, String>()

    /**
     * The map is cleared first, so repeated calls leave exactly these ten entries. pageCode is
     * never copied, and later field changes reach the map only after another call.
     */
    fun setPropertyValueMap() {
        propertyValueMap.clear()
        propertyValueMap["collectionid"] = collectionid
        propertyValueMap["submitter"] = submitter
        propertyValueMap["submittername"] = submittername
        propertyValueMap["customerid"] = customerid
        propertyValueMap["submittertime"] = submittertime
        propertyValueMap["customertype"] = customertype
        propertyValueMap["customerstatusid"] = customerstatusid
        propertyValueMap["workrecordid"] = workrecordid
        propertyValueMap["visitactualid"] = visitactualid
        propertyValueMap["actualvisitid"] = actualvisitid
    }

}
