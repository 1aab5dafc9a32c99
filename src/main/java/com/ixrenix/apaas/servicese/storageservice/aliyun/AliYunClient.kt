/*
 * Builds and caches Alibaba Cloud OSS clients. getClient first checks the callback and its
 * credentials, then takes the map's lock. If the client cached for the callback's uniqueID has the
 * same expiration as the current credential, it returns that client. Otherwise it builds a new one
 * from the storage settings and the STS credential, and replaces the cache entry.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import com.ixrenix.apaas.utils.ApplicationContext
import org.json.JSONObject

/**
 * Reads each key once, at construction; a missing key gives an empty string, not null.
 */
class AliYunProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val storageBucket = string("storagebucket")
    val storageEndpoint = string("storageendpoint")
}

/** An OSS client for one storage setting, made with the credentials current at that time. */
class AliYunClient(val client: OSSClient, val storageProvider: AliYunProviderInfo, val expiration: String?)

class AliYunClientLifecycle {
    companion object {
        /**
         * Keyed by uniqueID; entries are only replaced, never removed.
         */
        private val clients = HashMap<String, AliYunClient>()

        /** The cached client, or a new one when there is none or the credentials changed. */
        fun getClient(callback: OSSClientCallback?): AliYunClient {
            callback ?: throw Exception("阿里云存储信息为空")
            val credential = callback.getCredentialProvider() ?: throw Exception("阿里云认证信息为空")
            synchronized(clients) {
                // A new expiration forces a rebuild. Two null expirations compare equal, so such a
                // client is reused.
                clients[callback.uniqueID]?.takeIf { it.expiration == credential.expiration }?.let { return it }
                val info = AliYunProviderInfo(callback.getStorageProvider())
                val provider = OSSStsTokenCredentialProvider(credential.accessKeyID, credential.accessKeySecret, credential.securityToken)
                val client = OSSClient(ApplicationContext.context, info.storageEndpoint, provider)
                return AliYunClient(client, info, credential.expiration).also { clients[callback.uniqueID] = it }
            }
        }
    }
}
