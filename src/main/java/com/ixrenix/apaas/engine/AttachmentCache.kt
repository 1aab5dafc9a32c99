/*
 * Empties the Attachment folder under the app root path. It lists the folder's direct entries and
 * passes each absolute path to FileUtil.deleteFile. Any exception is printed and swallowed, so
 * clear never throws.
 */
package com.ixrenix.apaas.engine

import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import java.io.File

object AttachmentCache {

    fun clear() {
        try {
            val cache = File(PathConstant.AppPath + "/" + PathConstant.Root + "/Attachment")
            deleteFiles(getDeleteAttachmentFiles(cache))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getDeleteAttachmentFiles(file: File): List<File> {
        val files = mutableListOf<File>()
        if (file.exists()) {
            // File.list() returns null when the path is not a readable directory, which leaves the
            // list empty.
            file.list()?.let {
                if (it.isNotEmpty()) {
                    it.forEach { fileName ->
                        files.add(File(file, fileName))
                    }
                }
            }
        }
        return files
    }

    private fun deleteFiles(files: List<File>?) {
        if (files.isNullOrEmpty()) {
            return
        }
        files.forEach {
            FileUtil.deleteFile(it.absolutePath)
        }
    }

}
