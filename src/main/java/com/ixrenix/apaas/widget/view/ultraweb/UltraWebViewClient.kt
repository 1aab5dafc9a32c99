package com.ixrenix.apaas.widget.view.ultraweb

import android.content.Context
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Web client of the ultra web view: links stay inside the view, and the owner hears when a page
 * finished loading.
 */
class UltraWebViewClient(val context: Context) : WebViewClient() {
    interface UltraWebViewClientDelegate {
        fun onPageFinished(view: WebView, url: String?)
    }

    private var delegate: UltraWebViewClientDelegate? = null

    fun setDelegate(delegate: UltraWebViewClientDelegate?) {
        this.delegate = delegate
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url == null || !(url.startsWith("http") || url.startsWith("file"))) return false
        view.loadUrl(url)
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        delegate?.onPageFinished(view, url)
    }
}
