/*
 * Report filter items receive options as a JSON string and return their value as a JsonArray,
 * empty by default.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.google.gson.JsonArray

interface ReportFilterItemProtocol {
    fun updateReportFilterItemOption(jsonValue: String){

    }
    fun fetchReportFilterItemValue(): JsonArray {
        return JsonArray()
    }
}
