/*
 * Contract for WebView add-ons: each may supply, for a given WebView, a named JavaScript interface
 * and page start/finish hooks, or null.
 */
package com.ixrenix.apaas.widget.view.webview

import android.webkit.WebView

interface WebViewExtension {

    fun getJSInterface(webView: WebView): JSInterface?

    fun getWebViewClient(webView: WebView): WVClient?

    abstract class JSInterface {
        abstract val name: String
    }

    abstract class WVClient {
        abstract fun onPageStarted(view: WebView, url: String)
        abstract fun onPageFinished(view: WebView, url: String)
    }
}
