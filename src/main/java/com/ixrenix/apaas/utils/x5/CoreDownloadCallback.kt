package com.ixrenix.apaas.utils.x5

/** Progress of the X5 browser core download and install (X5Manager.addListener). */
interface CoreDownloadCallback {
    fun onDownloadProgress(progress: Int)
    fun onDownloadFinish(success: Boolean)
    fun onInstallFinish(success: Boolean)
}
