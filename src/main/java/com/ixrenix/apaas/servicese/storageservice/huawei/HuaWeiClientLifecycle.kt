/*
 * Caches one client per uniqueID with getOrPut under the map's lock. A changed credential never
 * triggers a rebuild here.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

/** One HuaWeiClient per storage setting. */
object HuaWeiClientLifecycle {
    private val clients = HashMap<String, HuaWeiClient>()

    fun getClient(callback: OSSClientCallback): HuaWeiClient = synchronized(clients) {
        clients.getOrPut(callback.uniqueID) { HuaWeiClient(callback) }
    }
}
