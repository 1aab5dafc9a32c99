package com.ixrenix.apaas.widget.view.webviewloader

import android.app.Activity
import android.content.Context

/**
 * Where web-viewer pages come from and go to (set by the app; see QuaroraWidgetModelManager).
 */
interface WebViewFileDownloader {
    fun checkExist(file: WebViewFile): Boolean

    fun downLoad(context: Activity, file: WebViewFile, callBack: WebViewFileDownManagerCallBack)

    fun openFile(context: Context, file: WebViewFile)

    fun uploadWebViewFile(file: List<WebViewFile>)
}

/**
 * Until the app sets its own: every page counts as present and nothing is sent.
 */
class DefaultWebViewFileDownloader : WebViewFileDownloader {
    override fun checkExist(file: WebViewFile): Boolean = true

    override fun downLoad(context: Activity, file: WebViewFile, callBack: WebViewFileDownManagerCallBack) {}

    override fun openFile(context: Context, file: WebViewFile) {}

    override fun uploadWebViewFile(file: List<WebViewFile>) {}
}
