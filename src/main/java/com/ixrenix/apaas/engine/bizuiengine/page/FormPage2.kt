/*
 * FormPage2 drives one form page described by a PageBean. binding records a trace, attaches the
 * page to the activity lifecycle and builds the view-model tree. It then runs the initial event
 * and the first onload event, and only after both report back does it run the preprocessor, render
 * the menu, title and body, and restore cached values. The helper objects (event handler, view and
 * close responses, cache operation, script engine, UI set) each receive an inner callback that
 * returns this page, so they all work on its shared state. unbinding reverses the setup and sends
 * the end probe.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener
import com.ixrenix.apaas.base.component.view.PageCacheGetValueDelegate
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageCacheOperation
import com.ixrenix.apaas.engine.bizuiengine.category.PageCloseResponse
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.category.PageEventHandler
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.category.PageUISet
import com.ixrenix.apaas.engine.bizuiengine.category.PageViewVMResponse
import com.ixrenix.apaas.engine.bizuiengine.debug.disablePageDeubgHelper
import com.ixrenix.apaas.engine.bizuiengine.debug.enablePageDebugHelperIfNeed
import com.ixrenix.apaas.engine.bizuiengine.debug.setPageDebugHelperInvisible
import com.ixrenix.apaas.engine.bizuiengine.debug.setPageDebugHelperVisible
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator
import com.ixrenix.apaas.utils.GlobalObservable

/**
 * The class itself is registered as the activity's LifecycleObserver, and subclasses can replace
 * pageWillRunAfterBinding and the render methods.
 */
open class FormPage2 constructor(val pageBean: PageBean): LifecycleObserver {
    /**
     * This is assigned in binding. Every read below is guarded by an isInitialized check, so
     * methods called before binding return early instead of throwing.
     */
    lateinit var pageCallback: FormPage2Callback


    /**
     * Exposed only as taskRequest, and unbinding cancels everything still in the group.
     */
    private val _taskGroup = BizTaskGroup()

    // MARK: - 绑定和解绑

    private val fragmentLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun onFragmentResume() {
            this@FormPage2.setPageDebugHelperVisible()
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onFragmentPause() {
            this@FormPage2.setPageDebugHelperInvisible()
        }
    }
    /**
     * The same observer instance is added and removed, so each call here must be paired with
     * unbindFragmentLifecycle on the same owner.
     */
    fun bindFragmentLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(fragmentLifecycleObserver)
    }
    fun unbindFragmentLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(fragmentLifecycleObserver)
    }

    /**
     * 参数，由外部传入
     */
    var navigationParams: Map<String, Any>? = null

    /**
     * 事件执行者
     */
    val eventHandler = PageEventHandler(PageEventHandlerCallbackImp())


    /**
     * 数据的VM集合
     */
    val dataVMSet = PageDataVMSet()

    /**
     * 处理器，主要用来处理title、menu、body等属性
     */
    val viewVMResponse = PageViewVMResponse(PageViewResponseCallbackImp())

    /**
     * 处理器，主要用于页面关闭时的逻辑处理
     */
    val closeResponse = PageCloseResponse(PageCloseResponseCallbackImp())

    /**
     * 页面缓存处理
     */
    val cacheOperation = PageCacheOperation(PageCacheOperationCallbackImp())


    /**
     * UIFlyCode 脚本的引擎（主要用于页面加载和preprocessor节点的执行）
     */
    val uiFlyCodePage = EngineUIFlyCodeOperation2(EngineUIFlyCodeOperation2CallbackImp())

    /**
     * 组件分类的VM集合，便于分类管理和索引
     */
    val uiSet = PageUISet(PageUISetCallbackImp())


    /**
     * Created from the bean at construction, but it gets its traceParam only when binding runs.
     */
    val pageProbeManager=PageProbeManager(pageBean)
    /**
     * Shorthand for binding with isAutoRestore = false, so cached values are restored without
     * auto-restore.
     */
    @JvmOverloads
    fun binding(callback: FormPage2Callback,traceParam: TraceParam?=null) {
        binding(false,callback,traceParam)
    }

    // 绑定的入口方法
    @JvmOverloads
    fun binding(isAutoRestore:Boolean,callback: FormPage2Callback,traceParam: TraceParam?=null) {

        // A passed-in trace wins. Otherwise a new random id is made only when probing is enabled,
        // and the value is null when it is not.
        pageProbeManager.traceParam =traceParam
            ?: if (PageProbeManager.isEnable) TraceParam(IdGenerator.getRadomId(),"") else null


        // With no span probe nothing is recorded. navigationParams must already be set for its
        // "__traceParam" to appear, otherwise an empty map is stored.
        pageProbeManager.spanProbe?.apply {
            setAttribute("protocol",pageBean.rawValue)
            setAttribute("traceparam",navigationParams?.get("__traceParam") ?: emptyMap<String, Any?>())
        }


        // 接收绑定的Page
        this.pageCallback = callback

        // 绑定FormPage和FragmentActivity生命周期
        bindActivityLifeCycle()

        // 设置完dataSource和delegator后，调用这里
        pageWillRunAfterBinding {
            // 使用pageBean.body属性，构建所有组件的ViewModel
            uiSet.makeViewModelTree(
                pageBean.body,
                pageBean.menu,
                pageBean.subviews
            )
            // The data set is filled only after the tree exists, and restorePageCache later reads
            // these same view models.
            dataVMSet.appendVM(uiSet.allViewModels)
            // 绑定页面缓存的Listener
            bindingPageCacheLinstener()

            // 注册事件回调
            interfaceEventListener()

            // 执行生命周期事件
            execPageInitAndLoadEvent(callback = {

                // 执行preprocessor
                execPagePreprocessor()


                // 重新渲染menu
                renderPageMenu()
                renderPageTitle()
                renderPageBody()


                // 尝试恢复页面的缓存数据
                restorePageCache(isAutoRestore)
            })


            // This runs as soon as the event chain is started, so with asynchronous events the
            // debug helper is enabled before rendering.
            enablePageDebugHelperIfNeed()
        }
    }

    /**
     * 在页面绑定之前，执行逻辑，例如可以做页面数据的请求等新逻辑
     * 目前只完成同步请求（通过回调通知即可，不管是一处还是多处，都没关系，执行后面的页面初始化）
     */
    open fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        // The default continues synchronously. An override must call completionCallback for the
        // page to build, and calling it twice would repeat the whole build sequence.
        completionCallback()
    }

    /**
     * 页面和Activity 生命周期绑定
     */
    private fun bindActivityLifeCycle() {
        if (!this::pageCallback.isInitialized) return

        val activity = pageCallback.activity
        // 检测生命周期
        if (activity is LifecycleOwner) {
            // The page registers itself, so its annotated methods receive the events. An activity
            // that is not a LifecycleOwner gets no forwarding.
            activity.lifecycle.addObserver(this)
        }
    }


    // MARK: - Activity生命周期触发
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onPageResume() {
        // Every view model in the UI set receives the event, in the set's order.
        uiSet.allViewModels.forEach {
            it.onResume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPagePause(){
        uiSet.allViewModels.forEach {
            it.onPause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onPageStop(){
        uiSet.allViewModels.forEach {
            it.onStop()
        }
    }

    /**
     * Nothing happens here; view models get onDestroy only from unbinding.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onPageDestory(){
    }
    // MARK: - 解绑页面和Activity 生命周期绑定
    private fun unbindActivityLifeCycle() {

        if (!this::pageCallback.isInitialized) return

        val activity = pageCallback.activity
        if (activity is LifecycleOwner) {
            activity.lifecycle.removeObserver(this)
        }
    }

    /**
     * Tasks are cancelled before view models are destroyed. Overrides should call super to keep
     * this cleanup.
     */
    open fun unbinding(){
        this._taskGroup.cancelAll()

        // 取消页面和Activity生命周期的绑定
        this.unbindActivityLifeCycle()
        this.uiSet.allViewModels.forEach {
            it.onDestroy()
        }

        // 取消GlobalObservable的订阅
        GlobalObservable.deleteObserver(this)

        // 移除页面控制台实时参数数据
        disablePageDeubgHelper()


        // 页面销毁，发送结束探针
        pageProbeManager.sendPageEndProbe()
    }


    val formID: String
        get() = pageBean.code

    val title: String
        get() = pageBean.title


    /**
     * Callers see the task group only through the BizTaskRequest type.
     */
    val taskRequest: BizTaskRequest
        get() = _taskGroup


    /**
     * Returns null when the callback is unset, has no activity, or the activity is finishing or
     * destroyed. The render methods read pageCallback.activity directly and skip the finishing
     * check.
     */
    val activity: Activity?
        get() {
            if (!this@FormPage2::pageCallback.isInitialized) return null
            val candidate = pageCallback.activity ?: return null
            if (candidate.isFinishing || candidate.isDestroyed) return null
            return candidate
        }

    /**
     * One GlobalObservable subscription is made per interface entry, keyed by its key, and each
     * runs the entry's code as the handler.
     */
    private fun interfaceEventListener() {
        pageBean.interFace?.forEach {
            GlobalObservable.addObserver(this@FormPage2,it.key, { any ->
                try {

                    // 执行入口事件
                    var variable:List<MemoryVM>?=null
                    val map:MutableMap<Any?,Any?> = mutableMapOf(
                        "key" to it.key,
                        "code" to it.code
                    )

                    // A List payload becomes the params directly. A Map supplies its "params" list
                    // and merges its "trace" map into the probe attributes, for example key, code
                    // plus the trace entries. Any other payload gives null params. Element types
                    // are not checked.
                    when(any){
                        is List<*>->variable=any as? List<MemoryVM>
                        is Map<*,*>->{
                            variable=any["params"] as? List<MemoryVM>
                            (any["trace"] as? Map<Any?,Any?>)?.let {map.putAll(it) }
                        }

                    }
                    // The attribute map is cast to String keys unchecked, so non-String keys from
                    // the trace map pass through.
                    pageProbeManager.spanProbe?.addEvent("receiveUpdate", map as Map<String, Any>)






                    execInterfaceEvent(it.code,variable)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            })
        }
    }
    // MARK: - 执行事件
    internal fun execInterfaceEvent(handlerID: String, params: List<MemoryVM>?) {


        // Each notification gets a fresh context, and null params become an empty list.
        val context=EventContext()
        context.handlerID = handlerID
        context.addParams(params ?: emptyList())


        // 执行入口事件
        eventHandler.executeEvent(context,null)
    }

    /**
     * The result flags are ignored, so the callback runs even when an event reports false.
     */
    private fun execPageInitAndLoadEvent(callback: () -> Unit) {
        runPageInitEvent(object : EventCompletionCallback{
            override fun handler(result: Boolean) {
                // onload事件执行完成后，继续页面的渲染流程
                runPageOnLoadEvents(object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        callback()
                    }
                })
            }
        })
    }
    /**
     * 执行当前页的preprocessor节点
     */
    @Deprecated(message = "兼容部分旧表单")
    internal fun execPagePreprocessor() {
        // Runs only for a non-empty script, labelled with the title plus "-preprocessor", through
        // the no-exception variant.
        if (pageBean.preprocessor.length > 0) {

            UIFlyCodeBizOperation.execUIFlyCodeNoException2(
                uiFlyCodePage,
                pageBean.title+"-preprocessor",
                pageBean.preprocessor,
                null
            )
        }
    }

    open fun renderPageMenu() {
        if (!this@FormPage2::pageCallback.isInitialized) return
        val activity = pageCallback.activity ?: return

        // A missing menu view model passes null, so the callback has to cope with having no menu
        // view.
        val renderView = uiSet.menuViewModel?.getView(activity)
        pageCallback.renderPageMenu(renderView)
    }
    open fun renderPageTitle() {
        if (!this@FormPage2::pageCallback.isInitialized) return
        // The title is only rendered while the callback still has an activity.
        pageCallback.activity ?: return

        // title视图渲染
        pageCallback.renderPageTitle(pageBean.title)
    }

    open fun renderPageBody() {
        if (!this@FormPage2::pageCallback.isInitialized) return
        val activity = pageCallback.activity ?: return


        // If the returned view is not a FormDynamicView, the body is silently left unrendered.
        val rootView = pageCallback.renderBodyToView() as? FormDynamicView ?: return

        uiSet.rootViewModel?.let {
            ViewModelRenderer.render(activity, rootView, it)
        }
    }



    // MARK: - 页面缓存
    internal fun restorePageCache(isAutoRestore: Boolean) {

        // Each cache entry goes to the first data view model whose ctrlCode matches, and models
        // that are not PageCacheSetValueDelegate are skipped.
        cacheOperation.restorePageCache(isAutoRestore,
            completion = { cacheList ->
                if (cacheList.isNullOrEmpty()) return@restorePageCache



                this@FormPage2.dataVMSet.readVM { dataVMs ->
                    for (cache in cacheList) {
                        firstViewVM(dataVMs, cache.ctrlCode)?.let { it as? PageCacheSetValueDelegate }
                            ?.setCacheValue(cache)
                    }
                }
            })
    }

    // MARK: - 页面生命周期事件
    private fun runPageInitEvent(eventCompletionCallback: EventCompletionCallback) {
        val initial =pageBean.initial

        // An empty or missing initial list completes synchronously with true.
        if (initial.isNullOrEmpty()) return eventCompletionCallback.handler(true)

        // Only the first initial entry is executed; any further entries are ignored.
        initial.firstOrNull()?.let {

            val context=EventContext()
            context.handlerID = it.code
            executeEvent(context,eventCompletionCallback)
        }

    }
    fun runPageOnLoadEvents(eventCompletionCallback: EventCompletionCallback) {



        // Only events with trigger "onload" and a non-empty handler qualify. For entries [onload
        // with empty handler, onload "h2", onload "h3"], only "h2" runs.
        val eventArr = pageBean.eventList.filter { it.trigger == "onload" && it.handler.isNotEmpty() }


        val event =eventArr.firstOrNull()
        if (event ==null) return eventCompletionCallback.handler(true)


        val context=EventContext()
        context.handlerID=event.handler

        executeEvent(context,eventCompletionCallback)
    }

    // MARK: - 事件机制
    fun executeEvent(
        eventContext: EventContext,
        callback: EventCompletionCallback?
    ) {

        // Every page event goes through the shared eventHandler. A null callback, as used by
        // execInterfaceEvent, means nobody waits for completion.
        eventHandler.executeEvent(eventContext, callback)
    }

    fun rerenderPageMenu() {
        renderPageMenu()
    }

    /**
     * The close decision is delegated, and callback receives whether the page may close.
     */
    fun tryToClosePage(callback: (Boolean) -> Unit) {
        closeResponse.tryToClosePage(callback)
    }


    /**
     * The default is a one-element list holding the cache operation's key.
     */
    open val pageCacheKey: List<String>
        get() = mutableListOf(cacheOperation.cacheKey)

    open val isPageCacheEnable: Boolean
        get() = cacheOperation.isCacheEnable

    private fun bindingPageCacheLinstener() {
        // With caching disabled no listener is attached, so view-model changes are never saved.
        if (!cacheOperation.isCacheEnable) return

        uiSet.allViewModels.forEach {
            it.setOnPageCacheNeedChangeListener (object : OnPageCacheNeedChangeListener {
                override fun onPageCacheNeedChange(callback: PageCacheGetValueDelegate?) {
                    // A null delegate or null value is ignored. Otherwise every change is saved at
                    // once.
                    callback?.cacheValue?.also { v ->
                        cacheOperation.saveCache(v)
                    }
                }
            })
        }
    }





    //region - 全局的callback回调处理 ----------------------------------
    inner class PageUISetCallbackImp:PageUISet.Callback{
        /**
         * The UI set receives viewVMResponse as its FormViewModelCallback. These inner callbacks
         * are built during property initialization, and their getters resolve the page and its
         * fields only when read.
         */
        override val formViewModelCallback: FormViewModelCallback get() = viewVMResponse
    }
    inner class PageViewResponseCallbackImp: PageViewVMResponse.Callback{
        override val formPage: FormPage2 get() = this@FormPage2
    }
    inner class PageCloseResponseCallbackImp: PageCloseResponse.Callback{
        override fun getFormPage(): FormPage2=this@FormPage2
    }
    inner class PageEventHandlerCallbackImp:PageEventHandler.Callback{
        override val formPage: FormPage2 get() = this@FormPage2
    }


    inner class PageCacheOperationCallbackImp:PageCacheOperation.Callback{
        override val formPage: FormPage2 get() = this@FormPage2
    }

    inner class EngineUIFlyCodeOperation2CallbackImp: EngineUIFlyCodeOperation2.Callback {
        override fun getFormPage(): FormPage2 =this@FormPage2
    }
    //endregion - 全局的callback回调处理 ----------------------------------

}
