/*
 * Builds an Azure storage account from a shared access signature token that the callback supplies,
 * and caches it together with the token's expiration. getAzureAccount reuses the cached account
 * until the credential is about to expire, then asks the callback for a fresh one.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.microsoft.azure.storage.CloudStorageAccount
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.utils.formatDateToTimestamp
import java.util.Date

class AzureClient(private val callback: OSSClientCallback) {
    val azureProviderInfo = AzureProviderInfo(callback.getStorageProvider())
    private var azureAccount: CloudStorageAccount? = null
    private var expiration: String? = ""

    @Throws(Exception::class)
    fun getAzureAccount(): CloudStorageAccount {
        // With an empty expiration, as on the first call, the cache is skipped and a new account
        // is built every time.
        if (!expiration.isNullOrEmpty()) {
            // An expiration that cannot be parsed becomes 0, which is always in the past, so the
            // account is rebuilt.
            val expiresAt = formatDateToTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")?.toLongOrNull() ?: 0L
            // Drop the cached account when the credential expires within 10 seconds
            if (expiresAt < Date().time + 10000)
                azureAccount = null
            azureAccount?.let {
                return it
            }
        }
        val credentialProvider = callback.getCredentialProvider() ?: throw Exception("Azure认证信息为空")
        // The expiration is stored before the account is built so the next call can judge whether
        // the cache is still fresh.
        expiration = credentialProvider.expiration
        val securityToken = credentialProvider.securityToken
        val credential = StorageCredentialsSharedAccessSignature(securityToken)
        // Uses HTTPS with the endpoint suffix core.chinacloudapi.cn and passes accessKeyID as the
        // account name.
        azureAccount = CloudStorageAccount(credential, true, "core.chinacloudapi.cn", azureProviderInfo.accessKeyID)
        return azureAccount!!
    }

}
