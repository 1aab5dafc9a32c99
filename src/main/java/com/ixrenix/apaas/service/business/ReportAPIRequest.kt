/*
 * Fetches report data, report parameter setup and UI protocol fragments. Each method posts a body
 * to a fixed relative path through postBizURIRequest2. It does this inside taskRequest.request
 * with a BizServiceTask and returns the resulting BizHttpOKResult.
 */
package com.ixrenix.apaas.service.business

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest

object ReportAPIRequest {
    /**
     * Builds the body {"reportcode": reportCode, "slices": slices} and passes it to the JsonObject
     * overload, which posts it as given.
     */
    fun getReportData(taskRequest: BizTaskRequest, reportCode: String, slices: JsonArray): BizHttpOKResult {
        val gsonBody = JsonObject()
        gsonBody.addProperty("reportcode", reportCode)
        gsonBody.add("slices", slices)
        return getReportData(taskRequest, gsonBody)
    }

    fun getReportData(taskRequest: BizTaskRequest, data: JsonObject): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/teapi/report/biengine/report", data)
        }
    }

    fun getReportCondition(taskRequest: BizTaskRequest, paramCode: String): BizHttpOKResult {
        val body = mapOf<String, String>("paramcode" to paramCode)
        return taskRequest.request(BizServiceTask::class){
          it.postBizURIRequest2("/api/teapi/report/biengine/report/initparam", body)
        }
    }

    fun getReportFragments(taskRequest: BizTaskRequest, codes: Array<String>): BizHttpOKResult {
        // The body is a single map entry, codes, that holds the whole array.
        val body = mapOf<String, Array<String>>("codes" to codes)

        return taskRequest.request(BizServiceTask::class){
            it.postBizURIRequest2("/api/teapi/protocol/uiprotocol/getprotocolfragments", body)
        }
    }
}
