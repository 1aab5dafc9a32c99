package com.ixrenix.apaas.servicese.clearcache

/** One cache-clearing step that ClearCache.flush runs. */
interface Clear {
    fun run()
}
