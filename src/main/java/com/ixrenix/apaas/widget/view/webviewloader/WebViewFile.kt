package com.ixrenix.apaas.widget.view.webviewloader

/**
 * A stored page of a web-viewer field: its file name in storage and its upload time.
 */
class WebViewFile {
    var source: String = ""
    var datetime: String = ""
}

interface WebViewFileDownManagerCallBack {
    fun onSuccess()

    fun onFailed(msg: String?)
}
