/*
 * Hosts a full-screen WebView that loads the page URL from the launching intent, shows the
 * intent's title in the navigation bar and exposes a WebAuthLogin object to page scripts. After
 * each page finishes loading, the client reads the bundled JSBridge.js asset, evaluates it in the
 * page, and then replaces the bar title with the page's document.title. JSBridgeCallbackImp links
 * the bridge back to this activity: it hands out the activity only while it is neither finishing
 * nor destroyed, and it runs script callbacks in the WebView. onCreate must assign webView before
 * initView, because initView configures that same instance.
 */
package com.ixrenix.apaas.servicese.webbrowser

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.ixrenix.apaas.servicese.webbrowser.jsbridge.JSBridge
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin
import com.ixrenix.apaas.widget.activity.NavigationActivity

import java.nio.charset.StandardCharsets

class WebBrowserActivity : NavigationActivity() {
    /**
     * Assigned in onCreate and then shared by initView, the WebView client and the bridge
     * callback.
     */
    lateinit var webView: WebView

    /**
     * Set on the first page finish to the asset script prefixed with "javascript: ", and only
     * while it is null or empty.
     */
    var jsbridgeContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewGroup = LinearLayout(this)
        // Built with the context from getFixedContext rather than with the activity directly.
        this.webView = WebView(this.getFixedContext(this))
        viewGroup.addView(
            this.webView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        this.setContentView(viewGroup)

        this.initView()
    }

    // Android 5.x 上 WebView 需要使用新的配置上下文
    private fun getFixedContext(context: Context): Context {
        var fixedContext: Context = context
        // The range covers API 21 and 22 only; on every other version the given context is
        // returned unchanged.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            fixedContext = context.createConfigurationContext(Configuration())
        }
        return fixedContext
    }

    private fun initView() {
        this.webView.settings.javaScriptEnabled = true                                                 /**  设置支持javascript脚本 **/
        this.webView.settings.builtInZoomControls = true                                               // 设置内置缩放控件
        this.webView.settings.displayZoomControls = false                                              // 隐藏原生的缩放控件
        this.webView.settings.setSupportZoom(true)                                                     // 支持缩放
        this.webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        this.webView.settings.loadWithOverviewMode = true
        this.webView.settings.useWideViewPort = true
        this.webView.settings.defaultTextEncodingName = "utf-8"
        this.webView.settings.loadsImagesAutomatically = true
        this.webView.settings.domStorageEnabled = true
        this.webView.settings.databaseEnabled = true
        this.webView.settings.setAppCacheEnabled(true)
        // Remote inspection of page contents is on only when the app is built debuggable, meaning
        // the flag bit is nonzero.
        WebView.setWebContentsDebuggingEnabled(0 != (this.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        // Page JavaScript reaches this object as WebAuthLoginImp; its annotated methods are
        // invoked off the main thread, which is why the bridge routes work through
        // JSBridge.current.
        this.webView.addJavascriptInterface(WebAuthLogin(JSBridgeCallbackImp()), "WebAuthLoginImp")  // 用来让JS获取Android的方法

        /** WebViewChrome**/
        webView.webChromeClient = WebChromeClientImp()
        webView.webViewClient = WebViewClientImp()

        // A missing extra falls back to an empty title or URL.
        this.navigationBar.setTitle(this.intent.getStringExtra(InitKey.title) ?: "")
        this.webView.loadUrl(this.intent.getStringExtra(InitKey.index) ?: "")
    }

    private fun loadJSBridge(): String {
        return try {
            // The whole asset is read in one read sized by available(), and the stream is closed
            // before decoding it as UTF-8. On any exception the stack trace is printed and an
            // empty string is returned, so the page then receives only "javascript: ".
            this.assets.open("JSBridge.js").let { stream ->
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                stream.close()
                String(buffer, StandardCharsets.UTF_8)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            ""
        }
    }

    /**
     * URL overriding and page-start handling only defer to WebViewClient.
     */
    inner class WebViewClientImp : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // 把JSBridge.js内容注入到web端

            if (this@WebBrowserActivity.jsbridgeContent.isNullOrEmpty()) {
                this@WebBrowserActivity.jsbridgeContent = "javascript: ${loadJSBridge()}"
            }
            // Runs on every finished page and re-reads the asset each time; the evaluation result
            // is ignored.
            webView.evaluateJavascript("javascript: ${loadJSBridge()}") { }

            // 设置标题

            val activity = this@WebBrowserActivity
            // The value comes back JSON-encoded, so a title string arrives wrapped in quotes. For
            // example, "\"Home\"" becomes Home after the first and last characters are cut.
            webView.evaluateJavascript("javascript: document.title") {
                if (it.isNullOrEmpty().not()) {
                    activity.navigationBar.setTitle(StringBuilder(it).substring(1, it.length - 1))
                }
            }
        }
    }

    inner class WebChromeClientImp : WebChromeClient() {}

    inner class JSBridgeCallbackImp : JSBridge.Callback {
        /**
         * Returns null once the activity is destroyed or finishing, which makes the bridge methods
         * return without doing anything.
         */
        override val activity: Activity?
            get() = if (this@WebBrowserActivity.isDestroyed || this@WebBrowserActivity.isFinishing) null
            else this@WebBrowserActivity

        /**
         * The script is prefixed and run in this activity's WebView; its result is discarded.
         */
        override fun evaluateJSCallback(js: String) {
            webView.evaluateJavascript("javascript: $js") { }
        }
    }
}
