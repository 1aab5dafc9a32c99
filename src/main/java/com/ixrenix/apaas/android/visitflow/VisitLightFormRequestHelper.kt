/*
 * Submits a visit-flow light form, or a skip of it, in two stages: a local business-logic request
 * built from the logic model's declared inputs, then a server operation with a fixed JSON payload.
 * The public methods go straight to the local stage, and its success callback starts the server
 * stage. A failure in either stage is passed to the caller's callback and ends the chain. The
 * server stage runs inside Dispatcher.thread, so the final callback is invoked from that block.
 */
package com.ixrenix.apaas.android.visitflow

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSkipSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GsonUtil

class VisitLightFormRequestHelper(
    private val traceParam: TraceParam
) {
    companion object {
        /**
         * Each logic code is used both to look up the logic model in BizLogic and as the code sent
         * to the local request and the server operation.
         */
        private const val skipLogicCode = "1103924630269333588"
        private const val visitFlowLogicCode =
            "1372447550048702563"
    }

    /**
     * Shared by every BizModelActor here and by the visit-flow server call; cancel() calls
     * cancelAll on it.
     */
    private val bizRequest = BizTaskGroup()

    fun cancel() {
        bizRequest.cancelAll()
    }

    /**
     * The callback gets true only after the local request and the server operation both succeed.
     */
    fun submitVisitFlow(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        localVisitFlowSubmit(vws, bean, completionCallback)
    }

    /**
     * Same two-stage chain as submitVisitFlow, but with the skip logic code and the skip payload.
     */
    fun skipSubmit(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSkipSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        localSkipSubmit(vws, bean, completionCallback)
    }

    private fun localVisitFlowSubmit(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        // Maps each named input of the logic model to a map of its property names and values from
        // bean.propertyValueMap. A missing or null value becomes "". For example, input "form"
        // with properties a and b and a value map {a:"x"} gives {form:{a:"x", b:""}}. Unnamed
        // inputs and properties are skipped, and args stays empty if no logic model is found.
        val args = mutableMapOf<String, Any>()
        val logicModel = BizLogic.getBizLogicModelByLogicCode(visitFlowLogicCode)
        logicModel?.input?.forEach { m ->
            val inputValues = mutableMapOf<String, String>()
            m.name?.let { it ->
                args[it] = inputValues
                m.properties.forEach { pt ->
                    pt.name?.let { key ->
                        inputValues[key] = bean.propertyValueMap[key] as String? ?: ""
                    }
                }
            }
        }
        val param = FetchedValue()
        param.appendBizData(args)
        // Step parameters from vws are appended to the same FetchedValue after the form arguments.
        param.appendBizData(StepSubmitParam.paramFrom(vws))

        val method = RequestMethod("2")
        val modelActor = BizModelActor(bizRequest, "轻表单", traceParam)
        modelActor.execBizRequest2(visitFlowLogicCode,
            param, method, object : CompletionCallback<Map<String, Any>> {
                // The local result map is ignored; only the success itself triggers the server
                // stage.
                override fun successHandler(result: Map<String, Any>) {
                    // 服务端提交
                    serverVisitFlowSubmit(vws, bean, completionCallback)
                }

                override fun failHandler(e: Exception) {
                    completionCallback.failHandler(e)
                }
            })
    }

    private fun serverVisitFlowSubmit(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        // Payload fields come straight from the bean under the "kx_visit_litheformcollect" object;
        // only this payload carries collectionid.
        val json = JsonObject()
        json.add("kx_visit_litheformcollect", JsonObject().apply {
            addProperty("collectionid", bean.collectionid)
            addProperty("submitter", bean.submitter)
            addProperty("submittername", bean.submittername)
            addProperty("customerid", bean.customerid)
            addProperty("submittertime", bean.submittertime)
            addProperty("customertype", bean.customertype)
            addProperty("customerstatusid", bean.customerstatusid)
            addProperty("workrecordid", bean.workrecordid)
            addProperty("visitactualid", bean.visitactualid)
            addProperty("actualvisitid", bean.actualvisitid)
        })
        // Keeps only the step-parameter entry keyed by VisitWorkConst.visitWorkParams. Its value
        // is used only if it is a Map; otherwise it becomes null.
        val workParams = StepSubmitParam.paramFrom(vws).let {
            val values = mutableMapOf<String, Any>()
            it.entries.forEach { p ->
                if (p.key == VisitWorkConst.visitWorkParams) {
                    values[p.key] = p.value
                }
            }
            values.values.first() as? Map<*, *>
        }
        // The map is serialized to a JSON string and parsed back, so it nests as a JSON tree
        // rather than as a string value.
        json.add("__visitworkparams", JsonParser.parseString(workParams?.let {
            GsonUtil.toJsonString(it)
        } ?: ""))
        // The model code comes from the same logic-model lookup that the local stage used for its
        // inputs.
        val modelCode = BizLogic.getBizLogicModelByLogicCode(visitFlowLogicCode)?.modelCode ?: ""
        // The server call runs inside Dispatcher.thread, and its dataAsJson result is discarded.
        // Any exception from the request or the parsing goes to failHandler, and success reports
        // true.
        Dispatcher.thread {
            try {
                DyBizAPIRequest.dyBizOperation(bizRequest, modelCode, visitFlowLogicCode, json)
                    .dataAsJson()
                completionCallback.successHandler(true)
            } catch (e: Exception) {
                completionCallback.failHandler(e)
            }
        }
    }

    private fun localSkipSubmit(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSkipSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        // Builds the skip arguments the same way as localVisitFlowSubmit, from the skip logic
        // model's inputs and the skip bean's value map.
        val args = mutableMapOf<String, Any>()
        val logicModel = BizLogic.getBizLogicModelByLogicCode(skipLogicCode)
        logicModel?.input?.forEach { m ->
            val inputValues = mutableMapOf<String, String>()
            m.name?.let { it ->
                args[it] = inputValues
                m.properties.forEach { pt ->
                    pt.name?.let { key ->
                        inputValues[key] = bean.propertyValueMap[key] as String? ?: ""
                    }
                }
            }
        }
        val param = FetchedValue()
        param.appendBizData(args)
        param.appendBizData(StepSubmitParam.paramFrom(vws))

        val method = RequestMethod("2")
        val modelActor = BizModelActor(bizRequest, "轻表单", traceParam)
        modelActor.execBizRequest2(skipLogicCode,
            param, method, object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    // 服务端提交
                    serverSkipSubmit(vws, bean, completionCallback)
                }

                override fun failHandler(e: Exception) {
                    completionCallback.failHandler(e)
                }
            })
    }

    private fun serverSkipSubmit(
        vws: VisitWorkStepModel,
        bean: VisitLightFormSkipSubmitBean,
        completionCallback: CompletionCallback<Boolean>
    ) {
        // The skip payload goes under "kx_parameters" and adds skipreason, saleareaid and
        // saleorgid, but has no collectionid.
        val json = JsonObject()
        json.add("kx_parameters", JsonObject().apply {
            addProperty("submitter", bean.submitter)
            addProperty("submittername", bean.submittername)
            addProperty("customerid", bean.customerid)
            addProperty("submittertime", bean.submittertime)
            addProperty("customertype", bean.customertype)
            addProperty("customerstatusid", bean.customerstatusid)
            addProperty("workrecordid", bean.workrecordid)
            addProperty("visitactualid", bean.visitactualid)
            addProperty("actualvisitid", bean.actualvisitid)
            addProperty("skipreason", bean.skipreason)
            addProperty("saleareaid", bean.saleareaid)
            addProperty("saleorgid", bean.saleorgid)
        })
        // Same extraction as in serverVisitFlowSubmit: the visitWorkParams entry is kept only if
        // it is a Map.
        val workParams = StepSubmitParam.paramFrom(vws).let {
            val values = mutableMapOf<String, Any>()
            it.entries.forEach { p ->
                if (p.key == VisitWorkConst.visitWorkParams) {
                    values[p.key] = p.value
                }
            }
            values.values.first() as? Map<*, *>
        }
        json.add("__visitworkparams", JsonParser.parseString(workParams?.let {
            GsonUtil.toJsonString(it)
        } ?: ""))
        val modelCode = BizLogic.getBizLogicModelByLogicCode(skipLogicCode)?.modelCode ?: ""
        Dispatcher.thread {
            try {
                // Uses a new BizTaskGroup instead of bizRequest, so cancel() does not act on this
                // call.
                DyBizAPIRequest.dyBizOperation(BizTaskGroup(), modelCode, skipLogicCode, json)
                    .dataAsJson()
                completionCallback.successHandler(true)
            } catch (e: Exception) {
                completionCallback.failHandler(e)
            }
        }
    }
}
