package com.ixrenix.quarora.form.viewmodel

import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.quarora.webview.form.FormWebViewer
import java.io.File

/**
 * When a web-viewer page file has been downloaded, the viewer loads it from the attachment folder,
 * as it does a page file that is already there; a failed download shows why.
 */
class WebViewFileDownloadCallBack(private val webViewFile: WebViewFile, private val formWebViewer: FormWebViewer) :
    WebViewFileDownManagerCallBack {

    override fun onSuccess() {
        val fileName = PathConstant.ATTACHMENT + "/" + webViewFile.source
        formWebViewer.parseLoadMode(FileUtil.getFileContent(File(fileName)))
        formWebViewer.loadWebContent()
    }

    override fun onFailed(msg: String?) {
        TipDialog.showToast(msg ?: "", formWebViewer.context)
    }
}
