package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

/** Azure Blob settings: the account name stands in storageendpoint, the container in storagebucket. */
class AzureProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val accessKeyID = string("storageendpoint")
    val bucket = string("storagebucket")
}

/** One AzureClient per storage setting. */
object AzureClientLifecycle {
    private val clients = HashMap<String, AzureClient>()

    fun getClient(callback: OSSClientCallback): AzureClient = synchronized(clients) {
        clients.getOrPut(callback.uniqueID) { AzureClient(callback) }
    }
}
