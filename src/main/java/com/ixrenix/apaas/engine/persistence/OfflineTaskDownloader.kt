/*
 * Forwards each call to the engine's offlineTaskDownloader. With no engine, setCallback, start and
 * cancel are silent no-ops and isNeedInitOrUpdate returns false.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskCallback

/**
*
* 离线任务下载器
*/
object OfflineTaskDownloader {

    fun setCallback(callback: OfflineTaskCallback?) {
        val engine = EnginePersistence.enginePersistence?:return
        engine.offlineTaskDownloader.setCallback(callback)
    }

    /**
     * isCheck is passed through unchanged, and the engine's downloader decides what it means.
     */
    fun start(isCheck: Boolean) {
        val engine = EnginePersistence.enginePersistence?:return
        engine.offlineTaskDownloader.start(isCheck)
    }

    fun cancel() {
        val engine = EnginePersistence.enginePersistence?:return
        engine.offlineTaskDownloader.cancel()
    }

    fun isNeedInitOrUpdate(): Boolean {
        val engine = EnginePersistence.enginePersistence?:return false
        return engine.offlineTaskDownloader.isNeedInitOrUpdate()
    }
}
