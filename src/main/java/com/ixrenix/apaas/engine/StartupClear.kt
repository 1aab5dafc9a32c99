package com.ixrenix.apaas.engine

import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.servicese.clearcache.Clear

/**
 * The engine's part of "clear cache": the downloaded base data (so that the next login fetches it
 * again), the page drafts and the attachment files.
 */
class StartupClear : Clear {
    override fun run() {
        EnginePersistence.clearBasicData()
        PageCacheManager.clearCache()
        AttachmentCache.clear()
    }
}
