/*
 * Hosts a web view inside a pull-to-refresh layout, with pull-to-refresh off until
 * openRefreshListener. Script calls reach the Bridge on a background thread. Each call is posted
 * to the main thread and forwarded to EventCallBack, and on completion the page's
 * window.onFormEventComplete receives the call's id. refresh(json, url) stores the value as
 * pending. It loads a page only when the target URL changes and otherwise pushes the value at
 * once; onPageFinished pushes the pending value once the page is ready. Extensions registered in
 * FormInteractiveViewJSRegister add script objects and see page starts and finishes. stopTheWorld
 * destroys the web view, so it must be the last call.
 */
package com.ixrenix.apaas.widget.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData

/**
 * A page-defined web control: a local page shown in a web view, which calls page events through
 * the "FormInteractive" script object (callEvent(trigger, params, callbackId), getUserInfo()) and
 * gets the control's value through window.refresh(json). Registered web-view extensions add their
 * own script objects and page callbacks.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class FormInteractiveView(context: Context, private val callBack: EventCallBack) :
    SwipeRefreshLayout(context), FormViewBehavior<String> {

    interface EventCallBack {
        fun onRefresh(onComplete: EventCallBackComplete)

        fun callEvent(trigger: String, params: Any?, onComplete: EventCallBackComplete)

        fun getUserInfo(): String

        fun getLoadUrl(context: Context): String
    }

    fun interface EventCallBackComplete {
        fun onComplete()
    }

    private val webView = WebView(context)
    private var viewObservable: ViewObservable? = null
    private var loadedUrl: String? = null
    /**
     * The value is kept after sending, so every page finish, reloads included, sends the latest
     * value again.
     */
    private var pendingJson: String? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.addJavascriptInterface(Bridge(), "FormInteractive")
        // Each extension's script object is registered under its own name. An extension without a
        // client drops out of the list but keeps its script object.
        val clients = FormInteractiveViewJSRegister.binders.mapNotNull { extension ->
            extension.getJSInterface(webView)?.let { webView.addJavascriptInterface(it, it.name) }
            extension.getWebViewClient(webView)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                clients.forEach { it.onPageStarted(view, url) }
            }

            override fun onPageFinished(view: WebView, url: String) {
                clients.forEach { it.onPageFinished(view, url) }
                // window.refresh exists only after the page has loaded, so sending here covers
                // values given while it was still loading.
                pendingJson?.let { sendValue(it) }
            }
        }
        closeRefresh()
    }

    private inner class Bridge {
        @JavascriptInterface
        fun callEvent(trigger: String, params: String?, callbackId: String?) {
            // Script interface methods run off the main thread. Posting keeps EventCallBack and
            // the later evaluateJavascript on the UI thread.
            post {
                callBack.callEvent(trigger, params) {
                    // Without an id the page gets no completion call.
                    if (!callbackId.isNullOrEmpty()) {
                        webView.evaluateJavascript("window.onFormEventComplete && window.onFormEventComplete('$callbackId')", null)
                    }
                }
            }
        }

        @JavascriptInterface
        fun getUserInfo(): String = callBack.getUserInfo()
    }

    fun openRefreshListener() {
        isEnabled = true
        setOnRefreshListener {
            // The spinner stops only when the refresh completes, and posting moves that step to
            // the main thread.
            callBack.onRefresh { post { isRefreshing = false } }
        }
    }

    fun closeRefresh() {
        // Init also calls this, so pull-to-refresh starts off.
        isRefreshing = false
        isEnabled = false
        setOnRefreshListener(null)
    }

    fun setViewObservable(observable: ViewObservable?) {
        viewObservable = observable
    }

    /**
     * Loads url (the control's own page when null) if it is not shown yet, then hands the value
     * to the page.
     */
    fun refresh(json: String?, url: String?) {
        val target = if (url.isNullOrEmpty()) callBack.getLoadUrl(context) else url
        pendingJson = json
        // Example: calling refresh with the same json and a null url twice loads the page once and
        // then sends the value directly. With the same URL and a null json nothing is sent, and
        // the cleared pendingJson means a later reload sends nothing either.
        if (target != loadedUrl) {
            loadedUrl = target
            webView.loadUrl(target)
        } else if (json != null) {
            sendValue(json)
        }
    }

    private fun sendValue(json: String) {
        // Gson turns the JSON text into a quoted JavaScript string literal, so the page receives a
        // string, not an object: {"a":1} arrives as "{\"a\":1}".
        val quoted = com.google.gson.Gson().toJson(json)
        webView.evaluateJavascript("window.refresh && window.refresh($quoted)", null)
    }

    override fun refresh(formViewData: FormViewData<String>?) {
        refresh(formViewData?.value, null)
    }

    override fun getView(): View = this

    fun getWebView(): WebView = webView

    /**
     * The page as a bitmap (for sharing).
     */
    fun getWebViewCapture(context: Context, webView: WebView): Bitmap? {
        // A web view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions.
        if (webView.width <= 0 || webView.height <= 0) return null
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 page needs about 8 MB.
        val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Stops the page for good (the control is released).
     */
    fun stopTheWorld() {
        webView.stopLoading()
        // The script object is removed before destroy, so the page can no longer call back into
        // this view.
        webView.removeJavascriptInterface("FormInteractive")
        webView.destroy()
    }
}
