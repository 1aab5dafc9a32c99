/*
 * Hosts a web page inside a frame layout and connects it to the form engine through a JavaScript
 * bridge and a browser-core status banner. Construction runs a fixed order: build and load the
 * WebView, set the title, register bridge handlers, add the banner, then decide whether the banner
 * should follow core download progress. Bridge handlers read and write page cache, report device
 * and network state, and run form events through vmCallBack.originCallback. They answer the page
 * only through their completion callback. Back navigation is served by the key handler, an
 * optional overlay button and goBackPressed, while stopTheWorld tears the view down once.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.register.FunctionRegister
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.register.LocationRegister
import com.ixrenix.apaas.widget.register.PhotoRegister
import java.util.Date

/**
 * The non-null assertion on context throws at construction when a null context is passed, before
 * any child view exists.
 */
class FormUltraWebView(
    context: Context?,
    val event: UltraWebViewEvent,
    val vmCallBack: VMCallback
) :
    FrameLayout(context!!), FormViewBehavior<String>, FunctionRegisterProtocol,
    CoreDownloadCallback {
    lateinit var webView: WebView
        private set
    override var bridge: JavaScriptBridge? = null
        private set
    /**
     * Holds the page title or a translated fallback, and is returned to the host by
     * getNavigatorTitle.
     */
    private var title: String? = null
    private var actionJS: ActionJSImp? = null
    private lateinit var tipTextView: TextView
    /**
     * Stays null until setCanGoBack(true) builds the overlay button, so the page-finished callback
     * leaves visibility alone until then.
     */
    private var backTv: TextView? = null
    /**
     * Set by stopTheWorld so a second call does nothing.
     */
    private var hasStop = false

    /**
     * Keeps the location and photo registers that initBridge creates, each built with this view as
     * its protocol owner.
     */
    private val functions: MutableList<FunctionRegister> = ArrayList()

    init {
        initView()
    }

    /**
     * The WebView is added before the banner, so the banner is drawn above it at the top edge of
     * the frame.
     */
    private fun initView() {
        initWebView()
        val params =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(webView, params)
        title = (vmCallBack.originCallback?.pageBean?.title ?: "无标题").translate()

        // The bridge must come after initWebView because its delegate calls straight into webView.
        initBridge()
        initTipTextView()
        addView(tipTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // checkX5Enabled reads tipTextView, which is lateinit, so initTipTextView must run first
        // or the call throws.
        checkX5Enabled()
        // 启动X5
        X5Manager.webViewInitialIfNeed(webView)
    }

    private fun initWebView() {
        webView = WebView(context)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setSupportZoom(true) // 设置可以支持缩放
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.useWideViewPort = true // 将图片调整到适合webView的大小
        settings.defaultTextEncodingName = "utf-8"  //设置编码格式
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        val appCachePath: String = context.cacheDir.absolutePath
        settings.setAppCachePath(appCachePath) // 设置  Application Caches 缓存目录
        settings.setAllowFileAccess(true)
        settings.pluginState = WebSettings.PluginState.ON
        // Drops interfaces that older system WebViews register by themselves, so pages cannot
        // reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        webView.loadUrl(event.getInitUrl(context))
        val client = UltraWebViewClient(context)
        // After each page load, the overlay back button is shown only when the WebView has history
        // to return to.
        client.setDelegate(object : UltraWebViewClient.UltraWebViewClientDelegate {
            override fun onPageFinished(view: WebView, url: String?) {
                if (view.canGoBack()) {
                    backTv?.visibility = View.VISIBLE

                } else {
                    backTv?.visibility = View.GONE
                }
            }
        })
        webView.webViewClient = client
        webView.webChromeClient = UltraWebChromeClient(context)
    }

    private fun initBridge() {
        // Remote inspection of web contents is turned on only when the app is built with the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        this.bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
            override fun evaluateJavascript(jsScript: String) {
                webView.evaluateJavascript(jsScript, null)
            }

            override fun addJavascriptInterface(injector: Any, injectorName: String) {
                webView.addJavascriptInterface(injector, injectorName)
            }

            override fun removeJavascriptInterface(injectorName: String) {
                webView.removeJavascriptInterface(injectorName)
            }
        })

        // 获取页面缓存
        bridge?.register("getPageCache",
            JSHandler { jsParams, complete ->
                var params: Map<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        params =
                            Gson().fromJson(
                                jsParams,
                                HashMap::class.java
                            ) as Map<String, Any>
                    }
                }
                @Suppress("UNCHECKED_CAST")
                if (params == null && jsParams is Map<*, *>) params = jsParams as Map<String, Any>
                val cacheKey: String =
                    params?.get("__CacheKey") as? String ?: ""
                val cacheValue = vmCallBack.originCallback?.getPageCache(cacheKey)

                // The stored text is parsed again as JSON, so the page gets a structured value
                // instead of a quoted string.
                complete?.onComplete(
                    Gson().fromJson(cacheValue
                        .toString(), JsonElement::class.java)
                )
            })
        bridge?.register("setPageCache",
            JSHandler { jsParams, complete ->
                var params: Map<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        params =
                            Gson().fromJson(
                                jsParams,
                                HashMap::class.java
                            ) as Map<String, Any>
                    }
                }
                @Suppress("UNCHECKED_CAST")
                if (params == null && jsParams is Map<*, *>) params = jsParams as Map<String, Any>
                val cacheKey: String =
                    params?.get("__CacheKey") as? String ?: ""
                val cacheValue: String =
                    params?.get("__CacheValue") as? String ?: ""
                vmCallBack.originCallback?.setPageCache(cacheKey, cacheValue)
                // Completion always reports true once setPageCache has been called, whatever the
                // cache layer did.
                complete?.onComplete(true)
            })
        bridge?.register("getDeviceInfo",
            JSHandler { jsParams, complete ->
                val innerMap: MutableMap<String, Any> = mutableMapOf()
                val sysVersion = "Android ${DeviceUtil.sysVersion}"
                val deviceInfo = DeviceUtil.deviceInfo
                val softVersion =
                    DeviceUtil.clientVersion[0] + DeviceUtil.clientVersion[1]
                val token = TokenStore.token
                val refreshToken =
                    TokenStore.refreshToken
                val tokenExpires = TokenStore.tokenExpires
                innerMap["systemVersion"] = sysVersion
                innerMap["deviceInfo"] = deviceInfo
                innerMap["softVersion"] = softVersion
                // The session goes only to a page of the app's own server.
                val page = Uri.parse(webView.url ?: "")
                val server = Uri.parse(BizHttpAddress.bizEndpoint)
                if (page.scheme == server.scheme && page.host == server.host && page.port == server.port) {
                    innerMap["token"] = token
                    innerMap["refreshToken"] = refreshToken
                    innerMap["tokenExpires"] = tokenExpires
                }
                complete?.onComplete(innerMap)
            })
        bridge?.register("getNetworkStatus",
            JSHandler { jsParams, complete ->
                val innerMap: MutableMap<String, String> = mutableMapOf()
                innerMap["networkStatus"] =
                    Reachable.isNetworkAvailable().toString()
                innerMap["networkType"] = Reachable.getAPNType(context) ?: ""
                complete?.onComplete(innerMap)
            })
        bridge?.register("closeWindow", CloseWindowHandler())
        bridge?.register("executeHandler",
            JSHandler { jsParams, complete ->
                var params: Map<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        params =
                            Gson().fromJson(
                                jsParams,
                                HashMap::class.java
                            ) as Map<String, Any>
                    }
                }
                @Suppress("UNCHECKED_CAST")
                if (params == null && jsParams is Map<*, *>) params = jsParams as Map<String, Any>
                val handlerName =
                    params?.get("handlerName") as? String ?: ""
                val handlerParams: Map<*, *> =
                    params?.get("params") as? Map<*, *> ?: mapOf<String, Any>()
                val eventContext = EventContext()
                eventContext.handlerID = handlerName
                // Keys that are not strings are passed on as empty names.
                eventContext.addParams(handlerParams.map { MemoryVM(it.key as? String ?: "", it.value) })
                val triggerControlCode = MemoryVM(
                    "__eventTriggerControlCode",
                    vmCallBack.getVMCode()
                )
                val triggerControlName = MemoryVM(
                    "__eventTriggerControlName",
                    vmCallBack.getVMName()
                )
                // The two reserved trigger entries are added after the page's own parameters and
                // carry this control's VM code and name.
                eventContext.addParams(listOf(triggerControlCode, triggerControlName))
                vmCallBack.originCallback?.execEvent(eventContext, object :
                    EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        // The page receives the boolean that the form engine reports when the
                        // event completes.
                        complete?.onComplete(result)
                    }

                })
            })
        functions.add(LocationRegister(this))

        functions.add(PhotoRegister(this))

    }

    /**
     * The cast throws ClassCastException if the view was built from a context that is not itself
     * an Activity.
     */
    override val activity: Activity
        get() = context as Activity

    override fun getNavigatorTitle(): String? {
        return title
    }

    private fun initTipTextView() {

        tipTextView = TextView(context)
        tipTextView.setBackgroundColor(ColorUtil.parseColor("#E8CA2A"))
        tipTextView.setTextColor(Color.WHITE)
        tipTextView.textAlignment = TEXT_ALIGNMENT_CENTER
        tipTextView.textSize = 16F
        tipTextView.setPadding(0, DisplayUtil.dp2px(8f), 0, DisplayUtil.dp2px(8f))
        tipTextView.text = "播放器等待初始化，请保持网络通畅".translate()

    }

    /**
     * There are three outcomes. The banner is hidden when no check is wanted or the X5 core is
     * already in use. The banner asks for a restart when the core needs one. Otherwise this view
     * listens for download and install progress. The logs record elapsed milliseconds from the
     * start of the check.
     */
    private fun checkX5Enabled() {
        val date = Date()
        val beginTime = date.time
        Log.e("FormUltraWebView", "开始时间" + beginTime)
        val needCheckVideoFeature = event.needCheckVideoFeature()
        if (!needCheckVideoFeature) {
            tipTextView.visibility = View.GONE
            return
        }
        Log.e("FormUltraWebView", "开始时间" + (Date().time - beginTime))
        if (webView.isNeedRebootApp()) {

            tipTextView.text = "播放器初始化完毕，请重新启动应用".translate()

        } else {
            if (webView.isUseX5()) {
                tipTextView.visibility = View.GONE

            } else {

                // The listener registered here is removed in stopTheWorld, which stops callbacks
                // from updating a banner that is no longer attached.
                X5Manager.addListener(this)
                Log.e(
                    "FormUltraWebView",
                    "开始时间1" + (Date().time - beginTime)
                )
            }

        }
    }

    override fun onDownloadProgress(progress: Int) {
        // For progress 40 the banner text ends in "40%".
        tipTextView.text = "播放器初始化中, 进度:$progress%".translate()
    }

    override fun onDownloadFinish(success: Boolean) {
        // The text is the same whether or not the download succeeded.
        tipTextView.text = "播放器初始化完毕".translate()
    }

    override fun onInstallFinish(success: Boolean) {
        tipTextView.text = "播放器初始化完毕，请重新启动应用".translate()

    }

    /**
     * Lets the owner choose the first URL to load and whether the browser-core check and banner
     * run at all.
     */
    interface UltraWebViewEvent {
        fun getInitUrl(context: Context): String
        //是否检查X5初始
        fun needCheckVideoFeature(): Boolean
    }

    /**
     * Supplies the form view model that the bridge handlers call, plus the code and name sent with
     * every executed event.
     */
    interface VMCallback {
        val originCallback: FormViewModelCallback?
        fun getVMCode(): String
        fun getVMName(): String
    }

    /**
     * The back key first walks the page history and is consumed there. When there is no history it
     * falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Builds a 50 by 25 dp rounded overlay button at the top-left with 5 dp margins. It starts
     * hidden when there is no history yet, and later page loads toggle it.
     */
    fun setCanGoBack(cangoback: Boolean){
        if (webView != null){
            if (cangoback){
                backTv = TextView(context)
                backTv?.text = "返回"
                backTv?.gravity = Gravity.CENTER
                backTv?.setTextColor(Color.WHITE)
                backTv?.setOnClickListener {
                    goBackPressed()
                }
                var params =
                    FrameLayout.LayoutParams(DisplayUtil.dp2px(50f), DisplayUtil.dp2px(25f))
                val margin = DisplayUtil.dp2px(5f)
                params.setMargins(margin, margin, margin, margin)
                backTv?.setFillColor(ColorUtil.parseColor("#55555555"))
                    ?.setCornerRadius(8f)
                addView(backTv, params)
                if (!webView.canGoBack()){
                    backTv?.visibility = GONE
                }
            }
        }
    }
    /**
     * Returns true only when a history step was taken, so callers know whether to handle back
     * themselves.
     */
    fun goBackPressed(): Boolean {
         return if (webView.canGoBack()){
            webView.goBack()
             true
        }else{
             false
        }
    }

    /**
     * Returns null for a null WebView, and also when capture throws.
     */
    fun getWebViewCapture(context: Context?, webView: WebView?): Bitmap? {
        if (webView == null) {
            return null
        }
        val context1: Context = context ?: webView.context
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        return try {
            getSystemWebViewBitmap(webView)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Measuring with UNSPECIFIED specs lets the WebView report its full content size. It is laid
     * out at that size and drawn into a bitmap of the same size. A measured width or height of 0
     * makes createBitmap throw, and getWebViewCapture turns that into null.
     */
    private fun getSystemWebViewBitmap(webView: WebView?): Bitmap? {
        @Suppress("CAST_NEVER_SUCCEEDS")
        val webviewCompat: WebView = webView as WebView
        webviewCompat.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        webviewCompat.layout(
            0, 0, webviewCompat.measuredWidth,
            webviewCompat.measuredHeight
        )
        webviewCompat.isDrawingCacheEnabled = true
        webviewCompat.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            webviewCompat.measuredWidth,
            webviewCompat.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val iHeight = bitmap.height
        canvas.drawBitmap(bitmap, 0f, iHeight.toFloat(), paint)
        webviewCompat.draw(canvas)
        return bitmap
    }

    /**
     * On API 21 and 22 only, this returns a context built with a fresh Configuration. Other
     * versions get the context unchanged.
     */
    private fun getFixedContext(context: Context): Context? {
        return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            context.createConfigurationContext(Configuration())
        } else context
    }

    /**
     * The form value is treated as a URL and loaded into the existing WebView.
     */
    override fun refresh(data: FormViewData<String>) {
        webView?.loadUrl(data.value)

    }

    override fun getView(): View {
        return this
    }

    /**
     * Removes every child view and unregisters the download listener. The guard flag makes a later
     * call do nothing.
     */
    fun stopTheWorld(){
        if (!hasStop){
            removeAllViews()
            hasStop = true
            X5Manager.removeListener(this)
        }
    }

}
