package com.ixrenix.apaas.engine.persistence.offlinedata

/** Progress of an offline data update, told on the main thread. */
interface OfflineManagerUpdateCallback {
    fun updateProgress(current: Int, total: Int)
    fun updateProgressFinished(exp: Exception?)
}
