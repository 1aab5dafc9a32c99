/*
 * Loads sales areas, administrative regions and organization structures and passes each result as
 * a list of maps to an OnDataTreeRequestListener. Sales areas go through a business operation run
 * on a worker thread, are flattened by parseSales, and are delivered back on the main thread.
 * Regions and organizations build their request from the input model of a fixed logic code and
 * send it through BusinessModelActor.execBizRequest2, whose callback forwards the records under
 * one result key. The object keeps no state, so the three requests are independent and can run in
 * any order.
 */
package com.ixrenix.quarora.datatree

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.quarora.datatree.listener.OnDataTreeRequestListener

object DataTreeRequestHelper {
    /**
     * 加载销售区域
     */
    fun requestSalesAreaData(onDataTreeRequestListener: OnDataTreeRequestListener){
        val reqBody = JsonObject()
        val salesAreaBody = JsonObject()
        // The body asks only for kx_salearea records whose status is "1".
        salesAreaBody.addProperty("status","1")
        reqBody.add("kx_salearea",salesAreaBody)
        val bizCode = "1107949922751221847"
        // When no model is registered for this logic code, the request goes out with an empty
        // model code.
        val modelCode = BizLogic.getBizLogicModelByLogicCode(bizCode)?.modelCode ?: ""
        Dispatcher.thread {
            try {
                val data = DyBizAPIRequest.dyBizOperation(BizTaskGroup(), modelCode, bizCode, reqBody).dataAsJson()
                val resList = parseSales(data)
                // The listener runs on the main thread, not on the worker thread that did the
                // request and parsing.
                Dispatcher.main {
                    onDataTreeRequestListener.onComplete(resList)
                }
            } catch (e: Exception) {
                // On any exception the error is only printed, and the listener is never called for
                // this request.
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载行政区域
     */
    fun requestRegionData(onDataTreeRequestListener: OnDataTreeRequestListener){
        // Each named input model becomes a key whose value maps each named property to an empty
        // string; unnamed models and properties are left out.
        val codeMap = mutableMapOf<String,MutableMap<String,String>>()
        BizLogic.getBizLogicModelByLogicCode("111000000001100001")?.input?.forEach { itMo ->
            val itemValue = mutableMapOf<String,String>()
            itMo.name?.let {
                codeMap[it] = itemValue
                itMo.properties?.forEach {
                    if (null != it.name){
                        itemValue[it.name!!] = ""
                    }
                }
            }
        }
        val fetchedValue = FetchedValue()
        // The skeleton map built above is the only business data sent with this request.
        fetchedValue.appendBizData(codeMap)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "111000000001100001",
            fetchedValue,
            RequestMethod("2"),
            object : CompletionCallback<Map<String, Any?>> {
                    override fun successHandler(result: Map<String, Any?>) {
                        when {
                            // An empty result ends the call without notifying the listener.
                            result.isEmpty() -> { }
                            else -> {
                                val items = ArrayList<Map<String, Any?>>()
                                // The records are expected as an Array under the pl_region key,
                                // and each element is cast to a map.
                                val itemArray = (result["pl_region"] as Array<*>)
                                // An empty array also leaves the listener uncalled, so it only
                                // ever receives a non-empty list.
                                if(itemArray.isNotEmpty()){
                                    itemArray.forEachIndexed { index, result ->
                                        items.add(result as Map<String, Any?>)
                                    }
                                    onDataTreeRequestListener.onComplete(items)
                                }
                            }
                        }
                    }
            }
        )
    }

    /**
     * 加载组织数据
     */
    fun requestOrganizationData(onDataTreeRequestListener: OnDataTreeRequestListener){
        // Builds the request the same way as requestRegionData, but from the input model of the
        // organization logic code.
        val codeMap = mutableMapOf<String,MutableMap<String,String>>()
        BizLogic.getBizLogicModelByLogicCode("110000000000000000",)?.input?.forEach { itMo ->
            val itemValue = mutableMapOf<String,String>()
            itMo.name?.let {
                codeMap[it] = itemValue
                itMo.properties?.forEach {
                    if (null != it.name){
                        itemValue[it.name!!] = ""
                    }
                }
            }
        }
        val fetchedValue = FetchedValue()
        fetchedValue.appendBizData(codeMap)
        BusinessModelActor.execBizRequest2(
            null,
            "",
            "110000000000000000",
            fetchedValue,
            RequestMethod("2"),
            object : CompletionCallback<Map<String, Any?>> {
                override fun successHandler(result: Map<String, Any?>) {
                    when {
                        result.isEmpty() -> { }
                        else -> {
                            val items = ArrayList<Map<String,Any?>>()
                            // Organization records are read from the pl_orgstruct key instead of
                            // pl_region.
                            val itemArray = (result["pl_orgstruct"] as Array<*>)
                            // As with regions, the listener is notified only when at least one
                            // record came back.
                            if(itemArray.isNotEmpty()){
                                itemArray.forEachIndexed { index, result ->
                                    items.add(result as Map<String, Any?>)
                                }
                                onDataTreeRequestListener.onComplete(items)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Turns the kx_salearea part of the response into a list of maps, one per record.
     */
    private fun parseSales(jsonElement: JsonElement): List<Map<String, Any?>> {
        val res = ArrayList<Map<String, Any?>>()
        // A response that is not an object, or has no kx_salearea key, gives an empty list.
        if (jsonElement.isJsonObject){
            val mainJo = jsonElement.asJsonObject
            if (mainJo.has("kx_salearea")){
                if (mainJo.get("kx_salearea").isJsonArray){
                    val jsonArr = mainJo.get("kx_salearea").asJsonArray
                    jsonArr.forEach { itJe ->
                        val map = Gson().fromJson(itJe as? JsonObject, Map::class.java) as Map<String, Any>
                        res.add(map)
                    }
                }else if(mainJo.get("kx_salearea").isJsonObject){
                    val jso = mainJo.get("kx_salearea").asJsonObject
                    val map = Gson().fromJson(jso, Map::class.java) as Map<String, Any>
                    res.add(map)
                }
            }
        }
        return res
    }
}
