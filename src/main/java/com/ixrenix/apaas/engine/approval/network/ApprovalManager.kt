/*
 * Runs approval-workflow requests, such as category lists, to-do and done lists, step detail,
 * next-step and rollback lookups, draft deletion, startup info and apply/submit, on a
 * Dispatcher.thread worker and reports each result through a CompletionCallback. Every request is
 * passed the shared taskGroup, so cancel() reaches all work started by one manager. The companion
 * cache hands out one manager per LifecycleOwner hash, and that manager observes its owner. On
 * ON_DESTROY it cancels its tasks, unregisters itself and drops its cache entry. Exceptions from a
 * request are logged and sent to the fail handler rather than thrown to the caller.
 */
package com.ixrenix.apaas.engine.approval.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * The manager is a LifecycleObserver so that ON_DESTROY from its owner triggers
 * onLifecycleOwnerDestory.
 */
class ApprovalManager: LifecycleObserver {
    /**
     * The cache is static, so a weak reference keeps it from holding the owner alive. It stays
     * null for the no-argument constructor, so share treats such an entry as stale and destroy
     * cleanup skips removal.
     */
    private var weakLifecycleOwner: WeakReference<LifecycleOwner>? = null
    /**
     * Passed into every ApprovalAPIRequest, DyBizAPIRequest and upload call made by this manager.
     */
    internal val taskGroup: BizTaskGroup = BizTaskGroup()

    /**
     * A manager built this way observes no lifecycle, so its requests are only stopped by an
     * explicit cancel().
     */
    constructor()
    constructor(lifecycleOwner: LifecycleOwner) {
        val lifecycleOwnerRef = WeakReference(lifecycleOwner)
        weakLifecycleOwner = lifecycleOwnerRef
        // Lifecycle.addObserver must run on the main thread, so registration is posted there. This
        // lets the constructor, and share, be called from any thread.
        Dispatcher.main {
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    fun cancel() {
        taskGroup.cancelAll()
    }

    fun reset() {
        taskGroup.reset()
    }

    companion object {
        private val cache = LinkedHashMap<Int, ApprovalManager>()
        @Synchronized
        fun share(lifecycleOwner: LifecycleOwner): ApprovalManager {
            val key = lifecycleOwner.hashCode()
            cache[key].let {
                // A hit is reused only while its owner is still reachable through the weak
                // reference.
                if (it!=null && it.weakLifecycleOwner?.get() != null) {
                    return it
                }
                // Drop a cached manager whose owner has been collected
                if (it != null) {
                    cache.remove(key)
                }
            }
            // The new manager registers itself with the owner's lifecycle before it is cached
            // under the same key.
            val newValue = ApprovalManager(lifecycleOwner)
            cache[key] = newValue
            return newValue
        }

        @Synchronized
        internal fun removeCache(key: Int) {
            cache.remove(key)
        }
    }

    /**
     * The response data is parsed into an array of CategoryType. Any request or parse exception
     * goes to the fail handler.
     */
    fun getFlowCategoryDetail(callback: CompletionCallback<Array<CategoryType>>) {
        Dispatcher.thread {
            try {
                val dataJson = ApprovalAPIRequest.getFlowCategoryDetail(taskGroup).dataAsClass(Array<CategoryType>::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * A blocking variant that must run off the main thread and throws on failure. It is shared by
     * the async getTodoList and by getUnreadCount. af_querytype 0 selects to-do items, while
     * getDoneList sends 1. The page size is fixed at 10.
     */
    private fun getTodoList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String): ProcessList {
        val params = mutableMapOf<String, Any>()
        params["af_pageindex"] = pageIndex
        params["af_pagesize"] = 10
        params["af_querytype"] = 0
        params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate)
        return ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
    }

    /**
     * Wraps the blocking overload so that its result or exception reaches the callback instead of
     * the worker thread.
     */
    fun getTodoList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val dataJson = getTodoList(pageIndex, queryStr, beginDate, endDate)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * instnceID is sent as the "ids" parameter. The response body is read and discarded, and true
     * is reported once the call returns without throwing.
     */
    fun deleteDraft(instnceID: String, callback: CompletionCallback<Boolean>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["ids"] = instnceID
                ApprovalAPIRequest.deleteDraft(taskGroup, params).dataAsString()
                mainThreadSuccessHandler(callback, true)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Builds the same parameters as the to-do query except that af_querytype is 1, giving done
     * items 10 per page.
     */
    fun getDoneList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_pageindex"] = pageIndex
                params["af_pagesize"] = 10
                params["af_querytype"] = 1
                params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate)
                val dataJson = ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Identifies a step by process instance, task id, task key and process definition id.
     */
    fun getFlowStepDetail(instanceId: String, taskId: String, taskKey: String, defineId: String, callback: CompletionCallback<ProcessDetail>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_processinstanceid"] = instanceId
                params["af_taskid"] = taskId
                params["af_taskkey"] = taskKey
                params["af_processdefineid"] = defineId
                // The data is read as raw JSON and mapped to ProcessDetail with a fresh Gson
                // instance, not through dataAsClass.
                val json = ApprovalAPIRequest.getFlowStepDetail(taskGroup, params).dataAsJson()
                val processDetail = GsonBuilder().create().fromJson(json, ProcessDetail::class.java)
                mainThreadSuccessHandler(callback, processDetail)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * The request body is forwarded unchanged, and the response is parsed into PersonDescri.
     */
    fun predictNextStepInfo(body: Any, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                val dataJson = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body).dataAsClass(PersonDescri::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * The task key and process instance id select which nodes the flow can be rolled back to. The
     * response is parsed into an array of RollbackNode.
     */
    fun getFallackNodeList(taskKey: String, processInstanceId: String, callback: CompletionCallback<Array<RollbackNode>>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_taskkey"] = taskKey
                params["af_processinstanceid"] = processInstanceId
                val dataJson = ApprovalAPIRequest.getFallbackNodeList(taskGroup, params).dataAsClass(Array<RollbackNode>::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Takes an opaque body like predictNextStepInfo and returns the person description for a
     * chosen rollback node.
     */
    fun getFallbackNodeDetail(body: Any, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                val dataJson = ApprovalAPIRequest.getFallbackNodeDetail(taskGroup, body).dataAsClass(PersonDescri::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Fetches the NewUiInfo used to start a flow for the given process definition key.
     */
    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_processdefinekey"] = processDefineKey
                val dataJson = ApprovalAPIRequest.preAddFlow(taskGroup, params).dataAsClass(NewUiInfo::class)
                mainThreadSuccessHandler(callback, dataJson)
            }catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    //保存/提交流程
    fun applyOrSubmitFlowProcess(bizModelCode: String, applyLogicCode: String, applyObject: Any, filesInfo: List<UploadFileInfo>? ,callback: CompletionCallback<JsonElement>) {
        // The uploads and the business operation run in order on one worker thread. An exception
        // during any upload skips the operation and goes to the fail handler.
        Dispatcher.thread {
            try {
                //上传文件
                if (filesInfo != null) {
                    for (file in filesInfo) {
                        // Each file is uploaded one after another, and all of them finish before
                        // the flow is started.
                        OSSStorageTaskService.uploadFile(taskGroup, file)
                    }
                }
                //发起流程
                val dataJson = DyBizAPIRequest.dyBizOperation(taskGroup, bizModelCode, applyLogicCode, applyObject).dataAsJson()
                // The raw JSON is returned unparsed, and callers such as applyFlowProcess choose
                // how to read it.
                mainThreadSuccessHandler(callback, dataJson)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    //发起流程
    fun applyFlowProcess(bizModelCode: String, applyLogicCode: String, applyObject: Map<String, Any>, filesInfo: List<UploadFileInfo>? ,callback: CompletionCallback<ApplyProcessInstance>) {
        // Reuses the save/submit path and then turns its JSON result into an ApplyProcessInstance,
        // so upload and request failures pass straight to the caller's fail handler.
        applyOrSubmitFlowProcess(bizModelCode, applyLogicCode, applyObject, filesInfo, object: CompletionCallback<JsonElement>{
            override fun successHandler(result: JsonElement) {
                // Runs on the main thread after the request succeeds. Only the "__approvaldata"
                // object is parsed into the instance; a parse failure goes to the fail handler.
                val instance = try {
                    val resultObject = result.asJsonObject
                    val approvalData = resultObject.getAsJsonObject("__approvaldata")
                    if (resultObject.has("__paging") && resultObject.get("__paging").isJsonNull) {
                        resultObject.remove("__paging")
                    }
                    GsonBuilder().create().fromJson(approvalData, ApplyProcessInstance::class.java)
                } catch (e: Exception) {
                    e.printStackTraceAndLog()
                    callback.failHandler(e)
                    return
                }
                // This call sits outside the try, so an exception thrown by the caller's own
                // success handler is not reported as a parse failure.
                callback.successHandler(instance)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }

    /**获取待办流程数**/
    suspend fun getUnreadCount() = withContext(Dispatchers.IO){
        // The blocking request runs on the IO dispatcher, whatever dispatcher the caller uses.
        // Page 1 is requested with empty filters, and only itemCount is read.
        val processList = getTodoList(1, "", "", "")
        processList.itemCount
    }

    /**
     * Issues the same page-1 unfiltered to-do request as getUnreadCount, but in callback form, and
     * passes on only itemCount.
     */
    fun countTodoList(callback: CompletionCallback<Int>) {
        getTodoList(1, "", "", "", object: CompletionCallback<ProcessList> {
            override fun successHandler(result: ProcessList) {
                // The inner callback is invoked through getTodoList's handlers, so this forward
                // runs in the same context that getTodoList uses.
                callback.successHandler(result.itemCount)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }


    /**
     * Fires only for managers built with a LifecycleOwner, once the observer registration posted
     * in the constructor has run.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onLifecycleOwnerDestory() {
        // Tasks are cancelled first, so in-flight requests from a destroyed screen stop before
        // cleanup.
        cancel()
        // If the owner has already been collected, nothing is unregistered or removed here, and
        // share discards that stale entry the next time the key is looked up.
        weakLifecycleOwner?.get()?.let {
            it.lifecycle.removeObserver(this)
            removeCache(it.hashCode())
        }
        //注意释放弱引用
        weakLifecycleOwner?.clear()
        // The reference is cleared and then nulled, so a second ON_DESTROY only repeats cancel().
        weakLifecycleOwner = null
    }
}
