/*
 * Hosts a web form page in an X5 WebView, building its URL from intent extras and stored login
 * tokens, and lets the page call native actions through a JavaScriptBridge. onCreate reads the
 * extras and sets up the right navigation text and progress banner. It then runs initWebView,
 * initBridge, loadWebView and checkX5Status in that order, so settings and clients exist before
 * handlers register and the URL loads. While the web core is not usable, X5Manager download and
 * install callbacks drive the banner, and a restart dialog is offered once installing ends. Page
 * handlers can take over the back action, replace the right button, open a further instance with
 * data, or close the page.
 */
package com.ixrenix.apaas.android.lightform

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridge
import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.android.lightform.register.FunctionRegister
import com.ixrenix.apaas.android.lightform.register.FunctionRegisterProtocol
import com.ixrenix.apaas.android.lightform.register.LocationRegister
import com.ixrenix.apaas.android.lightform.register.PhotoRegister
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import kotlin.system.exitProcess

/**
 * Open so subclasses can override navBarRightMenuClick, finishCompletion and loadWebViewUrl. It
 * implements CoreDownloadCallback to receive web core progress, and FunctionRegisterProtocol so
 * registers reach the bridge, activity and title.
 */
open class LightFormActivity : NavigationActivity(), CoreDownloadCallback, FunctionRegisterProtocol {


    /**
     * Intent extra keys read in onCreate; linkToNextPage writes PAGE_CODE, TITLE and PAGE_DATA
     * when it starts another instance.
     */
    companion object {
        const val PAGE_CODE = "PAGE_CODE"
        const val TITLE = "TITLE"
        const val IS_READONLY = "IS_READONLY"
        const val IS_VISIT_WORK = "IS_VISIT_WORK"
        const val PAGE_TYPE = "PAGE_TYPE"

        const val VISITCONTENTID = "VISITCONTENTID"
        const val NAV_RIGHT_TEXT = "NAV_RIGHT_TEXT"
        const val PAGE_DATA = "PAGE_DATA"
    }

    lateinit var webView: WebView
    private var isReadOnly = false
    private var isVisitWork = false
    private var isShowSkipBtn = false
    private var pageCode: String? = null
    private var title: String? = null
    /**
     * Filled from the PAGE_DATA extra and handed unchanged to the page by fetchPageData; stays
     * empty when the extra is missing or is not a Map.
     */
    private var pageData: MutableMap<String, Any> = mutableMapOf()
    private var pageType: LightFormType = LightFormType.Editing//轻表单页面类型
    private var navRightText: String = ""
    private var visitContentId: String = ""


    /**
     * Assigned in onCreate before checkX5Status adds the X5Manager listener, so download callbacks
     * always find it set.
     */
    lateinit var progressView: LightFormProgress
    /**
     * Kept so a repeated showRestartDialog dismisses the earlier dialog, and so the dialog's
     * buttons can dismiss it.
     */
    private var tipDialog: MaterialDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        visitContentId = intent.getStringExtra(VISITCONTENTID) ?: ""
        navRightText = intent.getStringExtra(NAV_RIGHT_TEXT) ?: ""
        isVisitWork = intent.getBooleanExtra(IS_VISIT_WORK, false)
        pageCode = intent.getStringExtra(PAGE_CODE)
        title = intent.getStringExtra(TITLE)
        isReadOnly = intent.getBooleanExtra(IS_READONLY, false)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(PAGE_DATA) as? Map<String, Any>)?.let { pageData.putAll(it) }

        // valueOf throws for a name that is no LightFormType constant; e.g. PAGE_TYPE "foo" is
        // caught and falls back to Editing, as does a missing extra.
        pageType = try {
            LightFormType.valueOf(intent.getStringExtra(PAGE_TYPE) ?: LightFormType.Editing.name)

        } catch (e: Exception) {
            e.printStackTrace()
            LightFormType.Editing
        }

        navigationBar.setTitle(translate(title ?: "无标题"))


        // The first right button shows NAV_RIGHT_TEXT and routes clicks through
        // OnSafeClickListener to the open navBarRightMenuClick hook.
        var navBarRightTV = TextView(this).apply {
            text = translate(navRightText)
            setTextColor(Color.WHITE)
            textSize = 16f
            setOnClickListener(OnNavRightTextSafeClickImp())
        }
        navigationBar.setRightMenuView(navBarRightTV)
        // Set true on every create, so setNavigatorRightButton ignores the page whenever
        // IS_VISIT_WORK is true and this native button stays.
        isShowSkipBtn = true
        setContentView(R.layout.activity_light_form)
        webView = findViewById(R.id.light_form_web_view)
        AndroidBug5497Workaround.assistActivity(this)
        progressView = findViewById<LightFormProgress>(R.id.light_form_progress_view).apply {
            // Close hides the banner and stops X5Manager callbacks. A tap acts by style: SUCCESS
            // opens the restart dialog, FAILURE returns to PROGRESS and retries the download,
            // PROGRESS does nothing.
            callBack = object : LightFormProgressCallBack {
                override fun didTouchClose(currentStyle: ProgressStyle) {
                    X5Manager.removeListener(this@LightFormActivity)
                    progressView.visibility = View.GONE
                }

                override fun didTouchProgress(currentStyle: ProgressStyle) {
                    when (currentStyle) {
                        ProgressStyle.SUCCESS -> {
                            showRestartDialog()
                        }
                        ProgressStyle.FAILURE -> {
                            progressView.style = ProgressStyle.PROGRESS
                            X5Manager.repeatDownloadWhenFailure()
                        }
                        ProgressStyle.PROGRESS -> {

                        }
                    }
                }
            }

        }
        // Order matters: the bridge injects into an already configured WebView, and the URL loads
        // only after every handler is registered.
        initWebView()
        initBridge()
        loadWebView()
        checkX5Status()
    }

    /**
     * Empty by default. Once the page calls setNavigatorRightButton, the button is replaced and
     * clicks go to the page instead of this hook.
     */
    open fun navBarRightMenuClick() {

    }

    inner class OnNavRightTextSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            navBarRightMenuClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops X5Manager calling back into this finished activity; the banner's close action does
        // the same earlier.
        X5Manager.removeListener(this)
    }

    /**
     * Becomes true when the page calls setNavigatorReturnButton and is never reset. From then on,
     * both the back key and the left navigation button are forwarded to the page's
     * controlNativeReturnAction.
     */
    private var controlReturnByJs = false
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (controlReturnByJs) {
                bridge?.callJSHandler("controlNativeReturnAction")
                // Super is skipped, so the key never reaches the default back handling; the page
                // decides what happens.
                return false
            }

            // Without page control, back first walks the WebView history; default handling runs
            // only when that history is empty.
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Same rule as the back key: once the page has claimed the return action, the base class no
     * longer handles the left button.
     */
    override fun onClickLeftButton() {
        if (!controlReturnByJs) {
            super.onClickLeftButton()
            return
        }
        bridge?.callJSHandler("controlNativeReturnAction")
    }

    /**
     * 获取tbs内核状态
     */
    private fun checkX5Status() {
        // The banner stays hidden when the X5 core is in use and no restart is pending. If a
        // restart is needed it shows SUCCESS, whose tap offers the restart dialog; otherwise a
        // download or initialisation runs under PROGRESS.
        if (webView.isUseX5() && !webView.isNeedRebootApp()) {
            return
        }
        progressView.visibility = View.VISIBLE

        if (webView.isNeedRebootApp()) {
            progressView.style = ProgressStyle.SUCCESS
            return
        }

        // The listener is added before webViewInitialIfNeed, so progress reported during
        // initialisation reaches onDownloadProgress.
        X5Manager.addListener(this)
        X5Manager.webViewInitialIfNeed(webView)
        progressView.style = ProgressStyle.PROGRESS
    }

    /**
     * 重启应用dialog
     */
    private fun showRestartDialog() {
        tipDialog?.dismiss()
        // Not cancelable, so only its two buttons close it. Restart ends the whole process with
        // exitProcess(0), and cancel just dismisses it.
        tipDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_light_form_restart, false)
                .cancelable(false)
                .build()
        tipDialog?.show()
        tipDialog?.findViewById(R.id.light_form_dialog_restart_button)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                tipDialog?.dismiss()
                exitProcess(0)
            }

        })
        tipDialog?.findViewById(R.id.light_form_dialog_cancel_button)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                tipDialog?.dismiss()
            }

        })
    }

    override fun onDownloadProgress(progress: Int) {
        // Every progress report forces PROGRESS style, so after a FAILURE retry the bar shows
        // progress again.
        progressView.style = ProgressStyle.PROGRESS
        progressView.progress = progress
    }

    override fun onDownloadFinish(success: Boolean) {
        // Success changes nothing here; the banner switches to SUCCESS only in onInstallFinish.
        if (!success) {
            progressView.style = ProgressStyle.FAILURE
        }
    }

    override fun onInstallFinish(success: Boolean) {
        // The flag is ignored: any install finish shows SUCCESS, and tapping it offers the restart
        // dialog.
        progressView.style = ProgressStyle.SUCCESS
    }

    /**
     * Null until initBridge runs in onCreate; handlers use it through safe calls.
     */
    private var bridge: JavaScriptBridge? = null
    override fun getBridge(): JavaScriptBridge? {
        return bridge
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun getNavigatorTitle(): String? {
        return title
    }


    /**
     * Registers are built after every bridge handler exists, each given this activity, so they can
     * reach the bridge through getBridge.
     */
    private var functions: MutableList<FunctionRegister> = mutableListOf()

    @SuppressLint("SetJavaScriptEnabled")
    private fun initBridge() {
        // Remote debugging of page content follows Tracing.isOn, which also adds debug=1 to the
        // URL in loadWebView.
        WebView.setWebContentsDebuggingEnabled(Tracing.isOn)
        // The delegate routes script evaluation and interface injection to webView; results of
        // evaluated scripts are dropped through the null callback.
        bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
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

        bridge?.register("setNavigatorTitle", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Null params are ignored. Any other value is shown via toString and kept in
                // title, so getNavigatorTitle returns the page's latest title.
                jsParams?.let {
                    title = it.toString()
                    navigationBar.setTitle(it.toString())
                }
            }
        })

        bridge?.register("setNavigatorRightButton", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                if (isShowSkipBtn && isVisitWork) return

                @Suppress("UNCHECKED_CAST")
                val map = (jsParams as? Map<String, Any?>)
                // Missing or non-String entries become empty strings; e.g. {buttonText:"Save"}
                // gives text "Save" with an icon looked up by the name "".
                val buttonText = map?.get("buttonText") as? String ?: ""
                val iconName = map?.get("iconName") as? String ?: ""

                val navBarRightTV = TextView(this@LightFormActivity).apply {
                    val icon = IconDataManager.getIcon(this@LightFormActivity, iconName, Color.WHITE, 30)
                    // Bounds are set by hand because setCompoundDrawables draws nothing for a
                    // drawable whose bounds are empty.
                    val bitmapDrawable = BitmapDrawable(this@LightFormActivity.resources, icon).apply {
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                    setCompoundDrawables(bitmapDrawable, null, null, null)
                    text = translate(buttonText)
                    setTextColor(Color.WHITE)
                    textSize = 16f
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    gravity = Gravity.CENTER
                    // The replacement button calls the page's controlNativeRightButtonAction
                    // rather than navBarRightMenuClick.
                    setOnClickListener {
                        bridge?.callJSHandler("controlNativeRightButtonAction")
                    }
                }
                navigationBar.setRightMenuView(navBarRightTV)
            }
        })

        /**
         * 下列回调会使控制原生返回
         */
        bridge?.register("setNavigatorReturnButton", object : JSHandler {
            // A one-way switch: after it, onKeyDown and onClickLeftButton hand the return action
            // to the page.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                controlReturnByJs = true
            }
        })

        bridge?.register("closePage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                finish()
            }
        })

        bridge?.register("linkToNextPage", object : JSHandler {
            @Suppress("UNCHECKED_CAST")
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                // jsParams must be a JSON string. Parse errors are absorbed by tryCatch and leave
                // params null, so the handler returns silently, as it does when pageCode is
                // missing.
                var params: Map<String, Any>? = null
                tryCatch {
                    (jsParams as? String)?.let {
                        params = Gson().fromJson(it, java.util.HashMap::class.java) as Map<String, Any>?
                    }
                }

                // E.g. {"pageCode":"A1","params":{"n":1}} opens a new instance with PAGE_CODE
                // "A1", the translated default title and PAGE_DATA {n=1.0}, because Gson reads
                // JSON numbers as Double.
                val pageCode = params?.get("pageCode") as? String ?: return
                val title = params?.get("title") as? String ?: translate("标题")
                val data = params?.get("params") as? MutableMap<String, Any>
                val intent = Intent(this@LightFormActivity, LightFormActivity::class.java)
                intent.putExtra(PAGE_CODE, pageCode)
                intent.putExtra(TITLE, title)
                // The nested map is copied into a HashMap so it can travel as a Serializable
                // extra. No PAGE_TYPE is passed, so the new page opens as Editing.
                data?.let { intent.putExtra(PAGE_DATA, HashMap(it)) }
                startActivity(intent)
            }
        })

        bridge?.register("fetchPageData", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Returns the data this instance received; for a page opened by linkToNextPage,
                // that is the previous page's nested params.
                complete?.onComplete(pageData)
            }
        })

        /**
         * 完成, 退出此页面
         */
        bridge?.register("operation", object : JSHandler {
            @Suppress("UNCHECKED_CAST")
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                println("jsParams:$jsParams")
                var params: Map<String, Any>? = null
                tryCatch {
                    (jsParams as? String)?.let {
                        params = Gson().fromJson(it, java.util.HashMap::class.java) as Map<String, Any>?
                    }
                }

                // Only name "complete" acts, passing the whole parsed map to finishCompletion.
                // Other names, a missing name or unparsable input do nothing.
                val name = params?.get("name") as? String ?: return
                val data = params?.get("params") as? MutableMap<String, Any>

                when (name) {
                    "complete" -> {
                        finishCompletion(params) {
                            finish()
                        }
                    }
                    else -> {}
                }
            }
        })

        /********************** Register **********************/
        functions.add(LocationRegister(this))
        functions.add(PhotoRegister(this))
        /********************** Register END **********************/

    }

    /**
     * The base version closes at once. Overrides may work first, but the page closes only if they
     * invoke callback.
     */
    open fun finishCompletion(params: Map<String, Any>?, callback: () -> Unit) {
        callback()
    }

    @SuppressLint("AddJavascriptInterface")
    private fun loadWebView() {
        // An empty tenantCode is sent when no account info exists. Every branch appends token,
        // refresh token, expiry and tenant code, plus debug=1 when tracing is on.
        val token = TokenStore.token
        val tenantCode = UserInfo.getAccountInfo()?.tenantCode ?: ""
        val url = UserInfoDB.getLastLoginEntInfo().litheform
        when (pageType.value) {
            // VIEW opens the info path for the record visitContentId and adds operatorbtns=0 when
            // IS_READONLY was set.
            LightFormType.VIEW.value -> {
                var urlStr = "$url/litheform_web/#/?code=$pageCode&platform=mobile&fromPage=other&path=/lithe-form/info&id=${visitContentId}"
                urlStr = urlStr.plus("&token=${token}")
                        .plus("&refreshtoken=${TokenStore.refreshToken}")
                        .plus("&tokenexpires=${TokenStore.tokenExpires}")
                        .plus("&tenantcode=${tenantCode}")
                if (isReadOnly) {
                    urlStr += "&operatorbtns=0"
                }

                if (Tracing.isOn) {
                    urlStr += "&debug=1"
                }
                webView.loadUrl(urlStr)
            }
            // MENU passes pageCode as moduleid rather than code and ignores IS_READONLY.
            LightFormType.MENU.value -> {
                var urlStr = "$url/litheform_web/#/?moduleid=$pageCode&platform=mobile&fromPage=other&path=/lithe-form-menu"
                urlStr = urlStr.plus("&token=${token}")
                        .plus("&refreshtoken=${TokenStore.refreshToken}")
                        .plus("&tokenexpires=${TokenStore.tokenExpires}")
                        .plus("&tenantcode=${tenantCode}")
                if (Tracing.isOn) {
                    urlStr += "&debug=1"
                }
                webView.loadUrl(urlStr)
            }
            else -> {
                // Any other type opens the add path with fromPage set to the type's value.
                var urlStr = "$url/litheform_web/#/?code=$pageCode&platform=mobile&path=/lithe-form/add"
                urlStr = urlStr.plus("&fromPage=${pageType.value}")
                        .plus("&token=${token}")
                        .plus("&refreshtoken=${TokenStore.refreshToken}")
                        .plus("&tokenexpires=${TokenStore.tokenExpires}")
                        .plus("&tenantcode=${tenantCode}")

                // The subclass hook runs only for this branch, after the token parameters and
                // before debug=1 is added.
                urlStr = loadWebViewUrl(urlStr)

                if (Tracing.isOn) {
                    urlStr += "&debug=1"
                }
                webView.loadUrl(urlStr)
            }
        }
    }

    /**
     * Identity by default; overrides return the URL to load in place of originUrl.
     */
    open fun loadWebViewUrl(originUrl: String): String {
        return originUrl
    }

    private fun initWebView() {
        // Script and DOM storage serve the page's code. The wide viewport with overview mode fits
        // the page to the screen width, and zoom works by gesture without on-screen controls.
        val webSettings = webView.settings
        with(webSettings) {
            setJavaScriptEnabled(true)
            setBuiltInZoomControls(true)
            setDisplayZoomControls(false)
            setSupportZoom(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            useWideViewPort = true
            setLoadWithOverviewMode(true)
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            setDomStorageEnabled(true)
            setDatabaseEnabled(true)
            setAppCacheEnabled(true)
            setAppCachePath(cacheDir.absolutePath)
            setAllowFileAccess(true)
            setAllowContentAccess(true)
            pluginState = WebSettings.PluginState.ON

        }
        // Removes interfaces that some system WebView versions add by themselves, keeping them out
        // of reach of page script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        webView.webViewClient = LightFormClient(this)
        webView.webChromeClient = LightFormChromeClient(this)

    }
}
