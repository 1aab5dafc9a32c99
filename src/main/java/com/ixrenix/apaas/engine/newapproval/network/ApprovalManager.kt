/*
 * Wraps the approval module's server calls behind callback-style methods that all share one
 * BizTaskGroup, so a single cancel() stops every request this manager started. Most methods build
 * a parameter map or take a body, run the request inside Dispatcher.thread, convert the response
 * to a model class, and pass either the model or the caught exception to the mainThread success or
 * fail helpers. getMySelectorList uses coroutines instead, and getProcessCount returns its value
 * directly. applyFlowProcess and applyFlowProcessWithoutResult reuse applyOrSubmitFlowProcess and
 * wrap its callback. Instances usually come from share(), which caches one manager per
 * LifecycleOwner hash code; a manager built with an owner observes it, so ON_DESTROY cancels
 * pending work and drops the cache entry.
 */
package com.ixrenix.apaas.engine.newapproval.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessCount
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 审批模块的网络请求管理
 */
class ApprovalManager : LifecycleObserver {

    /**
     * Every request below is registered with this group, so cancel() and the ON_DESTROY handler
     * cancel all of them at once, whichever method started them.
     */
    private val taskGroup = BizTaskGroup()

    /**
     * Only a weak reference to the owner is kept, so the manager does not keep the owner alive.
     */
    constructor(lifecycleOwner: LifecycleOwner) {
        this.weakLifecycleOwner = WeakReference(lifecycleOwner)
        // 在主线程注册生命周期观察者
        Dispatcher.main {
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * An instance built this way has no owner and is not stored in the cache. It never receives
     * ON_DESTROY, so the caller must call cancel() itself to stop its requests.
     */
    constructor()

    /**
     * 取消加载数据
     */
    fun cancel() {
        // Cancels every request registered in taskGroup. If a cancelled request throws, the
        // exception reaches that method's catch block and therefore its fail callback.
        taskGroup.cancelAll()
    }

    fun reset() {
        taskGroup.reset()
    }

    /**
     * 获取审批分类列表
     */
    fun getFlowCategoryDetail(callback: CompletionCallback<Array<CategoryType>>) {
        Dispatcher.thread {
            try {
                // The response data is mapped straight to an array of CategoryType. Any exception
                // from the request or the mapping skips the success call; it is logged and sent to
                // the fail handler instead.
                val result = ApprovalAPIRequest.getFlowCategoryDetail(taskGroup).dataAsClass(Array<CategoryType>::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }
    }

    fun getMySelectorList(callback: CompletionCallback<String>) {
        // Unlike the other methods, this one uses GlobalScope coroutines. The request runs on
        // Dispatchers.IO, and each outcome is posted back by a new launch on Dispatchers.Main that
        // calls the plain handlers directly.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The parameter map is sent empty and the response is not read. The callback only
                // learns whether the request threw, and on success it always receives an empty
                // string.
                val params = mutableMapOf<String, Any>()
                ApprovalAPIRequest.getMenList(taskGroup, params)
                GlobalScope.launch(Dispatchers.Main) {
                    callback.successHandler("")
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                GlobalScope.launch(Dispatchers.Main) {
                    callback.failHandler(e)
                }
            }
        }
    }

    /**
     * 获取我的申请列表
     */
    fun getMineList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, key: String, flowstate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_pageindex"] = pageIndex
                params["af_pagesize"] = 10
                // The four list methods differ only in af_querytype: 0 for to-do, 1 for done, 2
                // for my applications and 3 for copied-to-me. Page size is fixed at 10, and all
                // five filter strings are sent as given, empty ones included.
                params["af_querytype"] = 2
                // The filter values are nested in one map under af_querycondition rather than sent
                // as top-level parameters.
                params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate, "key" to key, "flowstate" to flowstate)
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 获取代办任务列表
     */
    fun getTodoList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, key: String, flowstate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_pageindex"] = pageIndex
                params["af_pagesize"] = 10
                // Same request shape as getMineList with query type 0, so a change to the filter
                // keys has to be repeated in all four list methods.
                params["af_querytype"] = 0
                params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate, "key" to key, "flowstate" to flowstate)
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 获取抄送我的列表
     */
    fun getCommList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, key: String, flowstate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_pageindex"] = pageIndex
                params["af_pagesize"] = 10
                // Query type 3; otherwise identical to the other list requests.
                params["af_querytype"] = 3
                params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate, "key" to key, "flowstate" to flowstate)
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 删除草稿箱中的数据
     */
    fun deleteDraft(instnceID: String, callback: CompletionCallback<Boolean>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                // A single id is passed under the ids key as a plain string.
                params["ids"] = instnceID
                // The returned string is read but not used. The callback gets true whenever
                // neither the request nor reading its data threw.
                ApprovalAPIRequest.deleteDraft(taskGroup, params).dataAsString()
                callback.mainThreadSuccessHandler(true)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 获取已办任务列表
     */
    fun getDoneList(pageIndex: Int, queryStr: String, beginDate: String, endDate: String, key: String, flowstate: String, callback: CompletionCallback<ProcessList>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_pageindex"] = pageIndex
                params["af_pagesize"] = 10
                // Query type 1; otherwise identical to the other list requests.
                params["af_querytype"] = 1
                params["af_querycondition"] = mapOf("processinstancename" to queryStr, "startdate" to beginDate, "enddate" to endDate, "key" to key, "flowstate" to flowstate)
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, params).dataAsClass(ProcessList::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 获取流程节点详情
     */
    fun getFlowStepDetail(instanceId: String, taskId: String, taskKey: String, defineId: String, callback: CompletionCallback<ProcessDetail>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_processinstanceid"] = instanceId
                params["af_taskid"] = taskId
                params["af_taskkey"] = taskKey
                params["af_processdefineid"] = defineId
                // Here the data is taken as raw JSON and parsed with a fresh Gson instance instead
                // of dataAsClass, so ProcessDetail's fields follow Gson's default mapping.
                val result = ApprovalAPIRequest.getFlowStepDetail(taskGroup, params).dataAsJson()
                val processDetail = GsonBuilder().create().fromJson(result, ProcessDetail::class.java)
                callback.mainThreadSuccessHandler(processDetail)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 上传附件后预测流程下一个节点
     */
    fun predictNextStepInfoWithFile(body: Any, filesInfo: List<UploadFileInfo>?, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                // Files are uploaded one after another in this block before the prediction. The
                // first upload that throws skips the remaining uploads and the prediction and goes
                // to the fail handler. A null list skips uploading entirely.
                filesInfo?.forEach {
                    OSSStorageTaskService.uploadFile(taskGroup, it)
                }
                // The body is forwarded as given, so its shape is the caller's responsibility.
                val result = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body).dataAsClass(PersonDescri::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 预测流程下一个节点
     */
    fun predictNextStepInfo(body: Any, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                // Same request and mapping as predictNextStepInfoWithFile, without the upload
                // step.
                val result = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body).dataAsClass(PersonDescri::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 查询可回退的节点列表
     */
    fun getFallackNodeList(taskKey: String, processInstanceId: String, callback: CompletionCallback<Array<RollbackNode>>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_taskkey"] = taskKey
                params["af_processinstanceid"] = processInstanceId
                // The rollback targets come back as an array built from only the task key and the
                // instance id.
                val result = ApprovalAPIRequest.getFallbackNodeList(taskGroup, params).dataAsClass(Array<RollbackNode>::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }


    /**
     * 获取回退节点详情
     */
    fun getFallbackNodeDetail(
        body: Any,
        callback: CompletionCallback<PersonDescri>
    ) {
        Dispatcher.thread {
            try {
                // The body is forwarded unchanged, and the answer is mapped to the same
                // PersonDescri type that the prediction methods use.
                val result = ApprovalAPIRequest.getFallbackNodeDetail(taskGroup, body)
                    .dataAsClass(PersonDescri::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 发起流程前获取流程界面信息
     */
    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>) {
        Dispatcher.thread {
            try {
                val params = mutableMapOf<String, Any>()
                params["af_processdefinekey"] = processDefineKey
                val result = ApprovalAPIRequest.preAddFlow(taskGroup, params)
                    .dataAsClass(NewUiInfo::class)
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }
    }

    /**
     * 上传附件后提交审批流程的业务操作
     */
    fun applyOrSubmitFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Any,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<JsonElement>
    ) {
        Dispatcher.thread {
            try {
                // All uploads finish before the business operation is sent, so the operation is
                // never sent when an upload throws.
                filesInfo?.forEach {
                    OSSStorageTaskService.uploadFile(taskGroup, it)
                }
                // The operation is addressed by bizModelCode and applyLogicCode and returns raw
                // JSON. applyFlowProcess and applyFlowProcessWithoutResult both route through here
                // and then parse or forward that JSON in their own callbacks.
                val response =
                    DyBizAPIRequest.dyBizOperation(taskGroup, bizModelCode, applyLogicCode, applyObject)
                val result = response.dataAsJson()
                callback.mainThreadSuccessHandler(result)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }
    }

    /**
     * 获得成员列表
     */
    fun getAddedMemberList(bizBody: Any, callback: CompletionCallback<MemberTree>) {
        Dispatcher.thread {
            try {
                // Uses the same getMenList request as getMySelectorList, but with the caller's
                // body. Gson's asJsonObject throws if the data is not a JSON object, and that
                // exception lands in the fail handler.
                val result = ApprovalAPIRequest.getMenList(taskGroup, bizBody).dataAsJson()
                val tree =
                    GsonBuilder().create().fromJson(result.asJsonObject, MemberTree::class.java)
                callback.mainThreadSuccessHandler(tree)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                callback.mainThreadFailHandler(e)
            }
        }

    }

    /**
     * 发起审批流程
     */
    fun applyFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Map<String, Any>,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Uploading and sending are left to applyOrSubmitFlowProcess, and the JSON is converted in
        // a wrapping callback. As a result, the caller's callback is invoked from the wrapper
        // rather than directly.
        applyOrSubmitFlowProcess(
            bizModelCode, applyLogicCode, applyObject,
            filesInfo, object : CompletionCallback<JsonElement> {
                // This body runs wherever the wrapped callback is invoked. Exceptions thrown while
                // parsing here are outside the try in applyOrSubmitFlowProcess, so they are
                // caught here and passed to the fail handler.
                override fun successHandler(result: JsonElement) {
                    val instance = try {
                        val collectionData = result.asJsonObject
                        // The process instance is read from the __approvaldata member of the
                        // returned object.
                        val approvalData = collectionData.getAsJsonObject("__approvaldata")
                        if (collectionData.has("__paging")) {
                            if (collectionData.get("__paging").isJsonNull) {
                                collectionData.remove("__paging")
                            }
                        }
                        GsonBuilder().create().fromJson(approvalData, ApplyProcessInstance::class.java)
                    } catch (e: Exception) {
                        e.printStackTraceAndLog()
                        callback.failHandler(e)
                        return
                    }
                    // Called outside the try so that an exception thrown by the caller's own
                    // success handler is not reported to its fail handler.
                    callback.successHandler(instance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 发起审批流程，不解析返回结果
     */
    fun applyFlowProcessWithoutResult(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Map<String, Any>,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<Any?>
    ) {
        // Same path as applyFlowProcess, but the JSON is passed on untouched as Any?, so no
        // parsing step can fail here.
        applyOrSubmitFlowProcess(
            bizModelCode, applyLogicCode, applyObject, filesInfo, object : CompletionCallback<JsonElement> {
                override fun successHandler(result: JsonElement) {
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 获得审批流程的数目
     */
    fun getProcessCount(): ProcessCount {
        // No Dispatcher is used, so the calling thread waits until the request returns.
        var processCount: ProcessCount
        try {
            val result = ApprovalAPIRequest.getMyProcessCount(taskGroup).dataAsClass(ProcessCount::class)
            processCount = result
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure yields ProcessCount(0, 0), so callers cannot tell a failed request from
            // a real zero count. The error is only printed, not passed to printStackTraceAndLog.
            processCount = ProcessCount(0, 0)
        }
        return processCount
    }

    /**
     * Runs when the observed owner reaches ON_DESTROY. Pending requests are cancelled first. Then
     * the owner's hash code is read while the weak reference still resolves, so the matching cache
     * entry can be removed. Only after that is the reference cleared.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onLifecycleOwnerDestory() {
        cancel()
        val hashCode = weakLifecycleOwner?.get()?.run {
            lifecycle.removeObserver(this@ApprovalManager)
            hashCode()
        }
        // If the owner was already collected, hashCode is null and the cache entry stays. A later
        // share() replaces such an entry because its weak reference no longer resolves.
        if (hashCode != null) {
            removeCache(hashCode)
        }
        weakLifecycleOwner?.clear()
        weakLifecycleOwner = null
    }

    /**
     * Its null initializer runs before either constructor body, so the assignment in the owner
     * constructor is not overwritten, even though this declaration comes later.
     */
    private var weakLifecycleOwner: WeakReference<LifecycleOwner>? = null

    companion object {
        /**
         * Keyed by the owner's hashCode rather than the owner itself, so the map holds no strong
         * reference to owners. It is only touched inside the two synchronized methods.
         */
        private val cache = mutableMapOf<Int, ApprovalManager>()

        @Synchronized
        internal fun removeCache(hashCode: Int) {
            cache.remove(hashCode)
        }

        @Synchronized
        fun share(lifecycleOwner: LifecycleOwner): ApprovalManager {
            val hashCode = lifecycleOwner.hashCode()
            // Example: a second share() call with the same live owner finds its hash here and
            // returns the same manager, so both callers share one taskGroup and one cancel(). If
            // the cached manager's owner is gone, the entry is dropped and a new manager is
            // created below.
            cache[hashCode]?.let {
                if (it.weakLifecycleOwner?.get() != null) {
                    return it
                }
                cache.remove(hashCode)
            }
            // The new manager registers itself as an observer of lifecycleOwner, so its own
            // ON_DESTROY later removes the entry stored on the next line.
            val value = ApprovalManager(lifecycleOwner)
            cache[hashCode] = value
            return value
        }
    }
}
