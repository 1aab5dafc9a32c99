/*
 * Wraps calls to the dynamic business API and to event endpoints on the last logged-in
 * enterprise's ipaas host. Each method runs its HTTP work inside taskRequest.request with a
 * BizServiceTask and returns the BizHttpOKResult that request yields. The dy-biz calls post to
 * relative paths through postBizURIRequest or postBizURIRequest2. The event calls build absolute
 * URLs and use sendHttpRequest with the default headers.
 */
package com.ixrenix.apaas.service.business

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB

object DyBizAPIRequest {
    fun dyBizOperation(taskRequest: BizTaskRequest, modelCode: String, logicCode: String, body: Any): BizHttpOKResult {
        // Short form: sends an empty page code and no trace headers.
        return dyBizOperation(taskRequest, "", modelCode, logicCode, body, null)
    }

    fun dyBizOperation(taskRequest: BizTaskRequest, pageCode: String, modelCode: String, logicCode: String, body: Any, traceParam:Map<String,String>?): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class){
            // For example, modelCode "order" and logicCode "save" give
            // /api/teapi/dy-biz/order/save.
            val url = "/api/teapi/dy-biz/" + modelCode + "/" + logicCode
            val httpHead =BizHttpHeader.makeHeader().toMutableMap()
            httpHead.put("pagecode",pageCode)
            // Trace entries are added after pagecode, so a trace key named pagecode replaces the
            // page code.
            traceParam?.let {
                httpHead.putAll(traceParam)
            }
            it.postBizURIRequest(url,httpHead,body)
        }
    }

    fun dyBizAllinOperation(taskRequest:  BizTaskRequest, body: Any): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class){
            val url = "/api/teapi/dy-biz-allin"
            it.postBizURIRequest2(url,body)
        }
    }

    fun  dyBizPublishEventOperation( taskRequest: BizTaskRequest,logicName:String,body: Any):BizHttpOKResult{
        return taskRequest.request(BizServiceTask::class){
            // logicName is appended directly after /api/openapi, so it needs its own leading
            // slash.
            val ipaas = UserInfoDB.getLastLoginEntInfo().ipaas + "/api/openapi"+logicName
            it.sendHttpRequest(ipaas,BizHttpHeader.makeHeader(),BizHttpMethod.POST,body).toOKResult()
        }

    }


    fun  dyBizGetEventOperation( taskRequest: BizTaskRequest,dynamicId:String):BizHttpOKResult{
        return taskRequest.request(BizServiceTask::class){
            val ipaas = UserInfoDB.getLastLoginEntInfo().ipaas + "/api/openapi/getEventResult"
            // The event id is the only body field, sent under the key dynamicid.
            val body = HashMap<String,String>()
            body.put("dynamicid",dynamicId)
            it.sendHttpRequest(ipaas,BizHttpHeader.makeHeader(),BizHttpMethod.POST,body).toOKResult()
        }

    }

}
