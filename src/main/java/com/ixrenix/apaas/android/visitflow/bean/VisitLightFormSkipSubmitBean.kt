/*
 * Holds the skip's fields as strings, each starting empty, and copies them into propertyValueMap
 * when setPropertyValueMap is called.
 */
package com.ixrenix.apaas.android.visitflow.bean

/**
 * 跳过提交model: the skip of a light-form visit step (VisitLightFormRequestHelper.skipSubmit).
 */
class VisitLightFormSkipSubmitBean {
    var submitter = ""
    var submittername = ""
    var customerid = ""
    var submittertime = ""
    var customertype = ""
    var customerstatusid = ""
    var workrecordid = ""
    var visitactualid = ""
    var actualvisitid = ""
    var skipreason = ""
    var saleareaid = ""
    var saleorgid = ""

    /**
     * 需要提交的参数列表
     */
    val propertyValueMap = mutableMapOf<String, String>()

    /**
     * Rebuilds the map from the current field values; call it after setting fields.
     */
    fun setPropertyValueMap() {
        // Clearing first means every call leaves exactly these twelve keys with the current
        // values. Field changes made after the call stay out of the map until it is called again.
        propertyValueMap.clear()
        propertyValueMap["submitter"] = submitter
        propertyValueMap["submittername"] = submittername
        propertyValueMap["customerid"] = customerid
        propertyValueMap["submittertime"] = submittertime
        propertyValueMap["customertype"] = customertype
        propertyValueMap["customerstatusid"] = customerstatusid
        propertyValueMap["workrecordid"] = workrecordid
        propertyValueMap["visitactualid"] = visitactualid
        propertyValueMap["actualvisitid"] = actualvisitid
        propertyValueMap["skipreason"] = skipreason
        propertyValueMap["saleareaid"] = saleareaid
        propertyValueMap["saleorgid"] = saleorgid
    }
}
