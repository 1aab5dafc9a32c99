package com.ixrenix.quarora.form.viewmodel

import android.util.Log
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.quarora.webview.form.FormWebViewer
import java.io.File

/**
 * Once the web viewer's file is downloaded, shows it as a local file already there is shown.
 */
class WebViewFileDownloadCallBack(
    private val webViewFile: WebViewFile,
    private val formWebViewer: FormWebViewer
) : WebViewFileDownManagerCallBack {
    override fun onSuccess() {
        formWebViewer.parseLoadMode(FileUtil.getFileContent(File(PathConstant.ATTACHMENT + "/" + webViewFile.source)))
        formWebViewer.loadWebContent()
    }

    override fun onFailed(msg: String?) {
        Log.e("WebViewerViewModel", "download failed: $msg")
    }
}
