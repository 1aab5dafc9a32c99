package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex

/** Progress of an offline download, told on the main thread. */
interface OfflineTaskCallback {
    fun downloadPrepare()
    fun downloadProgress(current: Int, total: Int)
    fun downloadStatus(taskName: String, failCount: Int, current: Int, total: Int)
    fun downloadStart()
    fun downloadException(e: Exception)
    fun downloadFinish(failIndexs: List<OfflineObjectIndex>)
}
