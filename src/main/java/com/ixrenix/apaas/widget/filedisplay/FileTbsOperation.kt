package com.ixrenix.apaas.widget.filedisplay

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.ixrenix.apaas.widget.TipDialog
import java.io.File

/**
 * Opens a downloaded attachment in an app that shows its type (the file reader of the web core is
 * not part of this build); a toast says so when no app takes it.
 */
object FileTbsOperation {
    fun openFile(context: Context, file: File, name: String?) {
        val extension = (name ?: file.name).substringAfterLast('.', "").lowercase()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".provider", file), type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            TipDialog.showToast("没有可以打开此文件的应用", context)
        }
    }
}
