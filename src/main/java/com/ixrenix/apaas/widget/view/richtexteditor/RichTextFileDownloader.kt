package com.ixrenix.apaas.widget.view.richtexteditor

import android.app.Activity
import android.content.Context

/**
 * Where rich-text files come from and go to (set by the app; see QuaroraWidgetModelManager).
 */
interface RichTextFileDownloader {
    fun checkExist(value: RichTextFile): Boolean

    fun download(context: Activity, value: RichTextFile, callback: RichTextFileDownloadCallback)

    fun openFile(context: Context, value: RichTextFile)

    fun uploadRichTextFile(value: MutableList<RichTextFile>)
}

/**
 * Until the app sets its own: every file counts as present and nothing is sent.
 */
class DefaultRichTextFileDownloader : RichTextFileDownloader {
    override fun checkExist(value: RichTextFile): Boolean = true

    override fun download(context: Activity, value: RichTextFile, callback: RichTextFileDownloadCallback) {}

    override fun openFile(context: Context, value: RichTextFile) {}

    override fun uploadRichTextFile(value: MutableList<RichTextFile>) {}
}
