package com.ixrenix.apaas.servicese.clearcache

/** Registration of cache-clearing steps from other modules. */
object ClearCacheRegister {
    @JvmStatic
    fun register(clear: Clear) = ClearCache.register(clear)
}
