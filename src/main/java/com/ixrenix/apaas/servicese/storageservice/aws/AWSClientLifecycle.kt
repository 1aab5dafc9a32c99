/*
 * Builds and caches S3 clients the same way: reuse while the credential's expiration is unchanged,
 * else rebuild and replace the entry under the map's lock. The region and endpoint come from the
 * storage settings.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

/**
 * Missing keys give empty strings, which getClient treats as "not set".
 */
class AWSProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val storageBucket = string("storagebucket")
    val storageEndpoint = string("storageendpoint")
    val storageRegion = string("storageregion")
}

class AWSClientWrapper(val client: AmazonS3Client, val awsProviderInfo: AWSProviderInfo, val expiration: String?)

/**
 * S3 clients, one per storage setting, rebuilt when the credentials changed. With an endpoint
 * (MinIO, other S3-compatible servers) the client talks to it in path style.
 */
object AWSClientLifecycle {
    /**
     * Keyed by uniqueID; entries are only replaced, never removed.
     */
    private val clients = HashMap<String, AWSClientWrapper>()

    @Throws(Exception::class)
    fun getClient(callback: OSSClientCallback): AWSClientWrapper {
        val credential = callback.getCredentialProvider() ?: throw Exception("S3认证信息为空")
        synchronized(clients) {
            // Reuse rule: same uniqueID and equal expiration, with null equal to null.
            clients[callback.uniqueID]?.takeIf { it.expiration == credential.expiration }?.let { return it }
            val info = AWSProviderInfo(callback.getStorageProvider())
            val session = BasicSessionCredentials(credential.accessKeyID, credential.accessKeySecret, credential.securityToken)
            // An empty storageregion falls back to the CN_NORTH_1 name.
            val region = Region.getRegion(info.storageRegion.takeIf { it.isNotEmpty() } ?: Regions.CN_NORTH_1.getName())
            // If the region lookup gives null, CN_NORTH_1 is used again, so the client always has
            // a region.
            val client = AmazonS3Client(session, region ?: Region.getRegion(Regions.CN_NORTH_1))
            // Without an endpoint the client keeps the region's default S3 endpoint and default
            // addressing.
            if (info.storageEndpoint.isNotEmpty()) {
                client.setEndpoint(info.storageEndpoint)
                client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            }
            return AWSClientWrapper(client, info, credential.expiration).also { clients[callback.uniqueID] = it }
        }
    }
}
