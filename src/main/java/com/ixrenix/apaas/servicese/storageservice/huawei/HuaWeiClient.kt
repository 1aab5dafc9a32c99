/*
 * Builds the OBS client for one storage callback, taking the endpoint from the callback's provider
 * JSON and the credentials from its credential provider. Construction records the callback's
 * uniqueID, then wraps the credentials in a time-limited security key. If their parsed expiration
 * has already passed, a fresh set is fetched from the callback first.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.obs.services.BasicObsCredentialsProvider
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import com.obs.services.internal.security.LimitedTimeSecurityKey
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.CredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.formatDateToTimestamp
import java.text.ParseException
import java.util.Date

class HuaWeiClient(private val callback: OSSClientCallback) {
    /**
     * Compared with callback.uniqueID when the credentials are built; a mismatch throws
     * ObsException.
     */
    private var id = ""
    val huaWeiProviderInfo = HuaWeiProviderInfo(callback.getStorageProvider())
    val huaWeiClient: ObsClient

    init {
        val credentialProvider = callback.getCredentialProvider()
        // Set before the credentials are built, because that step compares it with the callback's
        // current uniqueID.
        this.id = callback.uniqueID
        val configuration = ObsConfiguration()
        // Connection and socket timeouts are 15 seconds each, with up to 1000 pooled connections
        // and a single retry on error.
        configuration.connectionTimeout = 15000
        configuration.socketTimeout = 15000
        configuration.maxConnections = 1000
        configuration.maxErrorRetry = 1
        configuration.endPoint = huaWeiProviderInfo.storageEndpoint
        val obsClient: ObsClient = ObsClient(
            getObsCredentialsProvider(credentialProvider = credentialProvider),
            configuration
        )
        this.huaWeiClient = obsClient
    }

    /**
     * 刷新凭证
     */
    @Throws(Exception::class)
    private fun getObsCredentialsProvider(credentialProvider: CredentialProvider?): BasicObsCredentialsProvider {
        credentialProvider ?: throw Exception("华为云认证信息为空")
        //比较uniqueID是否一致，不一致说明客户端已被取消
        if (id != callback.uniqueID) {
            throw ObsException("ObsClient已被取消", Throwable("ObsClient已被取消"))
        }
        val date = parseExpiration(credentialProvider)
        val limitedTimeSecurityKey: LimitedTimeSecurityKey
        // Example: an expiration parsed as 1000 ms with a true time of 1500 ms takes this branch,
        // which uses the credentials and expiration fetched again from the callback. A null date
        // always keeps the original credentials.
        if (date != null
            && TrueTimeService.getTime() >= date.time
        ) {
            val afterProvider = callback.getCredentialProvider()
                ?: throw ObsException("OSSToken更新获取失败", Throwable("OSSToken更新获取失败"))
            val date1 = parseExpiration(afterProvider)
            limitedTimeSecurityKey = LimitedTimeSecurityKey(
                afterProvider.accessKeyID,
                afterProvider.accessKeySecret,
                afterProvider.securityToken,
                date1
            )
        } else {
            limitedTimeSecurityKey = LimitedTimeSecurityKey(
                credentialProvider.accessKeyID,
                credentialProvider.accessKeySecret,
                credentialProvider.securityToken,
                date
            )
        }
        return BasicObsCredentialsProvider(limitedTimeSecurityKey)
    }


    private fun parseExpiration(credentialProvider: CredentialProvider): Date? {
        return try {
            if (!credentialProvider.expiration.isNullOrBlank()) {
                val formatDateToTimestamp =
                    formatDateToTimestamp(credentialProvider.expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                // A null or non-numeric timestamp becomes 0, giving the epoch date, which the
                // expiry check treats as already passed for any true time at or after the epoch.
                val longTime = formatDateToTimestamp?.toLongOrNull() ?: 0L
                Date(longTime)
            } else null
        } catch (e: ParseException) {
            e.printStackTraceAndLog()
            null
        }
    }
}
