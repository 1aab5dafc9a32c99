package com.ixrenix.apaas.widget.view.richtexteditor

/**
 * The stored HTML of a rich-text field: its file name in storage and its upload time.
 */
class RichTextFile {
    var source: String = ""
    var datetime: String = ""
}

interface RichTextFileDownloadCallback {
    fun onSuccess()

    fun onFailed(msg: String?)
}
