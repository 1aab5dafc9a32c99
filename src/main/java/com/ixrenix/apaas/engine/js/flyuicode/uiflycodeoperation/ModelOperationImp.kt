/*
 * Implements the model operations that UI fly-code scripts call: publishing and polling an
 * integration flow, calling a server business logic, running a local logic script, and submitting
 * data either directly or through a send queue. Each method reads the next trace span from the
 * current operation on the calling thread, then moves the work off that thread with
 * Dispatcher.thread or EscapeThread.run. The business logic is looked up by name through BizLogic,
 * and every outcome is reported through the main-thread success or fail handlers. When a span is
 * present, each call is wrapped in a SpanProbe that is ended in a finally block.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.DataRequestProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.DataSubmitProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.sendProbe
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.engine.uiflycode.EscapeThread
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

interface ModelOperationImp : BaseOperation ,ModelOperation{
    companion object{
        /**
         * Used as the prefix of each span name, for example "ModelOperationImp.requestServer".
         */
        private val TAG= ModelOperationImp::class.java.simpleName
    }
    /**
     * Publishes a flow event, then polls its status on a worker thread until a final state is
     * reached, and calls the callback exactly once from whichever branch ends the loop or from the
     * catch block.
     */
    override fun integrateFlow(name: String, input: Map<String, Any?>, callback: CompletionCallback<Map<String, Any?>>){
        // Read before the thread switch so the span is taken from the caller's operation; it is
        // null when that operation is not a TraceOperation, and all probe calls are then skipped.
        val param =  (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            val probe =    param?.let { SpanProbe(TAG + ".integrateFlow", it)}
            var dynamicid: String
            try {
                probe?.setAttribute(mutableMapOf("name" to name,"bizData" to input))
                var dynData = DyBizAPIRequest.dyBizPublishEventOperation(
                    taskRequest,
                    name,
                    input
                )
                val dataRespMap = dynData.dataRespMap()
                var data = dataRespMap["data"]
                var code = dataRespMap["code"]
                var msg = dataRespMap["msg"].toString()
                // A publish response only fails here when data is missing and code is not 200;
                // otherwise it is expected to carry the dynamicid that is polled below.
                if(data == null && code != 200){
                    throw Exception(msg)
                }else{
                    dynamicid = (data as Map<*,*>)["dynamicid"].toString()
                    // Poll the published event until its data is available
                    while (true) {
                        // Each poll reuses the dynamicid from the publish step; the loop has no
                        // delay or attempt limit.
                        dynData = DyBizAPIRequest.dyBizGetEventOperation(taskRequest, dynamicid)
                        val dataRespMap2 = dynData.dataRespMap()
                        val dataMap = dataRespMap2["data"]
                        // A poll with no data is retried immediately and does not touch code or
                        // msg.
                        if (dataMap == null) {
                            continue
                        } else {
                            val subCode = (dataMap as Map<*,*>)["status"]
                            code = dataRespMap2["code"]
                            msg = dataRespMap2["msg"].toString()
                            // With no status field, the poll's code alone decides: 200 reports
                            // success with the whole response map, anything else fails with its
                            // msg.
                            if(subCode == null) {
                                if(code == 200){
                                    mainThreadSuccessHandler(callback,dataRespMap2)
                                }else{
                                    mainThreadFailHandler(callback,Exception(msg))
                                }
                            } else {
                                val subCodeStr = subCode.toString()
                                if (subCodeStr.contains("SUCCEEDED", ignoreCase = true)) {
                                    mainThreadSuccessHandler(callback,dataRespMap2)
                                }else if(code != 200 || subCodeStr.contains("WAITNOTIFY", ignoreCase = true)){
                                    mainThreadFailHandler(callback,Exception(msg))
                                }else{
                                    continue
                                }
                            }
                            // Reached after any success or fail handler above, so the callback is
                            // never called twice.
                            break
                        }

                    }
                }
            }catch (e:Exception){
                e.printStackTraceAndLog()
                    // Covers a failed publish, a failed poll request and any cast error; the span
                    // is marked ERROR before the callback fails.
                    probe?.recordException(e)?.setStatus(StatusCode.ERROR)
                mainThreadFailHandler(callback,e)
            }finally {
                probe?.end()
            }

        }
    }

    /**
     * Calls a named business logic on the server once and returns its data map; fails before any
     * request when the name is unknown.
     */
    override  fun requestServer(name: String, input: Map<String, Any?>, callback: CompletionCallback<Map<String, Any?>>) {
        val param =  (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            val probe =    param?.let { SpanProbe(TAG + ".requestServer", it)}
            try {
                val bizLogicModelByName =
                    BizLogic.getBizLogicModelByName(name) ?: throw Exception("未能找到对应的业务逻辑接口:$name")
                probe?.setAttribute(mutableMapOf("name" to name,"bizData" to input,"modelCode" to bizLogicModelByName.modelCode,"modelLogicCode" to bizLogicModelByName.modelLogicCode))
                // The child span map is passed along so the server side can link its trace to this
                // span.
                val dynData = DyBizAPIRequest.dyBizOperation(
                    taskRequest,
                    "",
                    bizLogicModelByName.modelCode,
                    bizLogicModelByName.modelLogicCode,
                    input,
                    probe?.nextSpan()?.toMap()
                )
                val dataMap = dynData.dataAsMap()
                // The request probe is sent only when tracing is active, after the span has
                // recorded the result and status OK.
                if(probe != null){
                    probe.setAttribute("result",dataMap)?.setStatus(StatusCode.OK)
                    val dataRequestProbe = DataRequestProbe(probe)
                    dataRequestProbe.params = mapOf("bizData" to input)
                    dataRequestProbe.result = dataMap
                    dataRequestProbe.sendProbe()
                }
                mainThreadSuccessHandler(callback,dataMap)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                probe?.recordException(e)?.setStatus(StatusCode.ERROR)
                mainThreadFailHandler(callback, e)
            }finally {
                probe?.end()
            }
        }
    }

    /**
     * Runs the named logic's uiLogicScript locally instead of calling the server; the probe is
     * built on the calling thread and its next span is handed to EscapeThread.run.
     */
    override fun runLogicScript(name: String, input: Map<String, Any?>, callback: CompletionCallback<Any>) {
        val param =  (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        val probe =    param?.let { SpanProbe(TAG + ".runLogicScript", it)}
        EscapeThread.run(probe?.nextSpan()){
            try {
                // A model without a uiLogicScript is treated the same as a missing model.
                val bizLogicModel = BizLogic.getBizLogicModelByName(name)
                val script = bizLogicModel?.uiLogicScript
                    ?: throw Exception("未能找到对应的业务逻辑接口:${name}")
                probe?.setAttribute(mutableMapOf("name" to name, "bizData" to input))
                // The script's return value is passed to the callback as is, so the result type is
                // Any.
                val ret = UIFlyCodeBizOperation.execFlyCode(name, script, input)
                probe?.setAttribute("result",ret)?.setStatus(StatusCode.OK)
                mainThreadSuccessHandler(callback, ret)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                probe?.recordException(e)?.setStatus(StatusCode.ERROR)
                mainThreadFailHandler(callback, e)
            } finally {
                probe?.end()
            }
        }
    }


    /**
     * Uploads any attached files first, then calls the business logic; if an upload throws, the
     * server call is skipped and the callback fails.
     */
    override fun submitData(name: String, input: Map<String, Any?>, filesInfos: Array<MutableMap<String, Any?>>?, callback: CompletionCallback<Map<String, Any?>>) {
        val param =  (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            val probe =    param?.let { SpanProbe(TAG + ".submitData", it)}
            try {
                val bizLogicModelByName =
                    BizLogic.getBizLogicModelByName(name) ?: throw Exception("未能找到对应的业务逻辑接口:${name}")
                probe?.setAttribute(mutableMapOf("name" to name,"bizData" to input,"fileInfo" to filesInfos.orEmpty(),"modelCode" to bizLogicModelByName.modelCode,"modelLogicCode" to bizLogicModelByName.modelLogicCode))
                // Uploads run one after another on this worker thread, before the data is sent.
                filesInfos?.forEach{
                    OSSStorageService.uploadFile(UploadFileInfo(it as Map<String, Any>))
                }
                val dynData = DyBizAPIRequest.dyBizOperation(
                    taskRequest,
                    "",
                    bizLogicModelByName.modelCode,
                    bizLogicModelByName.modelLogicCode,
                    input,
                    probe?.nextSpan()?.toMap()
                )
                val dataMap = dynData.dataAsMap()
                // After a successful submit, the cached pages keyed by formPage2 are dropped when
                // page caching is enabled, so later loads fetch fresh data.
                if (PageCacheManager.allPageCacheEnable()) {
                    PageCacheManager.deleteCache(formPage2.pageCacheKey.toTypedArray())
                }
                if(probe != null){
                    probe.setAttribute("result",dataMap)?.setStatus(StatusCode.OK)
                    // Shadows the span probe; the outer probe still ends in the finally block.
                    val probe = DataSubmitProbe(probe)
                    probe.params = mapOf("bizData" to input,"fileInfo" to filesInfos?.map { it.toMap() })
                    probe.sendProbe()
                }
                mainThreadSuccessHandler(callback, dataMap)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                probe?.recordException(e)?.setStatus(StatusCode.ERROR)
                mainThreadFailHandler(callback, e)
            }finally {
                probe?.end()
            }
        }
    }

    /**
     * Queues the submission with SendQueueService instead of sending it now, so success here means
     * the task was queued, not processed.
     */
    override fun submitQueueData(title: String,name: String, input: Map<String, Any?>, filesInfos: Array<MutableMap<String, Any?>>?, callback: CompletionCallback<Map<String, Any?>>) {
        val param =  (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread{
            val probe =param?.let { SpanProbe(TAG + ".submitQueueData", param)}
            try {
                val bizLogicModelByName =
                    BizLogic.getBizLogicModelByName(name) ?: throw Exception("未能找到对应的业务逻辑接口:${name}")
                probe?.setAttribute(mutableMapOf("name" to name,"bizData" to input,"fileInfo" to filesInfos.orEmpty(),"modelCode" to bizLogicModelByName.modelCode,"modelLogicCode" to bizLogicModelByName.modelLogicCode))
                // Files are only wrapped as UploadFileInfo here; unlike submitData, nothing is
                // uploaded before queuing.
                val files = ArrayList<UploadFileInfo>()
                filesInfos?.forEach{
                    files.add(UploadFileInfo(it as Map<String, Any>))
                }
                // The child span is stored with the queued task so the later send can join this
                // trace.
                SendQueueService.addTask(
                    title,
                    bizLogicModelByName.modelCode,
                    bizLogicModelByName.modelLogicCode,
                    input as Map<String, Any>,
                    files,
                    probe?.nextSpan()?.toMap()
                )
                // The cache is cleared as soon as the task is queued, before the server has
                // received the data.
                if (PageCacheManager.allPageCacheEnable()) {
                    PageCacheManager.deleteCache(formPage2.pageCacheKey.toTypedArray())
                }
                if(probe != null){
                    probe.setStatus(StatusCode.OK)
                    val probe = DataSubmitProbe(probe)
                    probe.params = mapOf("bizData" to input,"fileInfo" to filesInfos?.map { it.toMap() })
                    probe.sendProbe()
                }
                // An empty map is returned because no server response exists yet.
                mainThreadSuccessHandler(callback, emptyMap())
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                probe?.recordException(e)?.setStatus(StatusCode.ERROR)
                mainThreadFailHandler(callback, e)
            }finally {
                probe?.end()
            }
        }
    }
}
