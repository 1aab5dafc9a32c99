package com.ixrenix.apaas.service.appupgrade

import java.io.File

/**
 * Progress of an apk download: percent, then the file (null when it failed).
 */
interface UpdateDownloadProgress {
    fun onProgress(progress: Int)
    fun onDone(file: File?)
}
