/*
 * Download callback created by formatDataFromFile. On success it reads the downloaded rich-text
 * JSON from PathConstant.ATTACHMENT/<source> and passes it to the view model's formatDataFromJson,
 * the same path taken when the file already exists.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloadCallback
import java.io.File

class FormatDataFromFileCallback(private val richTextFile: RichTextFile, private val viewModel: FormRichTextEditorViewModel) : RichTextFileDownloadCallback {
    override fun onSuccess() {
        val path = PathConstant.ATTACHMENT + "/" + richTextFile.source
        val file = File(path)
        val result = FileUtil.getFileContent(file)
        viewModel.formatDataFromJson(result)
    }

    override fun onFailed(msg: String?) {

    }

}
