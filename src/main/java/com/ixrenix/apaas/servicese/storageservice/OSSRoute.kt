/*
 * Routes storage operations to the OSSService matching the current tenant's storage provider.
 * ossOperation picks a storage configuration from the tenant by providerKey and wraps it in a
 * callback that supplies credentials and the raw configuration. It then looks up the service by
 * the configuration's provider name and runs the caller's block with both. Five services are
 * registered at init, and registerOSS can add more or replace one under the same key.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.providertoken.ProviderTokenMaintainer
import com.ixrenix.apaas.servicese.storageservice.aliyun.AliYunService
import com.ixrenix.apaas.servicese.storageservice.aws.AWSService
import com.ixrenix.apaas.servicese.storageservice.azure.AzureService
import com.ixrenix.apaas.servicese.storageservice.huawei.HuaWeiService
import com.ixrenix.apaas.servicese.storageservice.minio.MinioAWSService
import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * Desc  OSS路由
 */
internal object OSSRoute {

    private val ALI_YUN = "aliyun"

    private val AZURE = "azure"

    private val AWS = "awss3"

    private val HUAWEI = "huawei"

    private val MINIO = "minio"

    /**
     * Keys are provider names matched against storage.provider. A later put under an existing key
     * overwrites the earlier service.
     */
    private val ossRegisters = mutableMapOf<String, OSSService>()

    init {
        //加入支持的OSS类型
        ossRegisters[ALI_YUN] = AliYunService()

        ossRegisters[AZURE] = AzureService()

        ossRegisters[AWS] = AWSService()

        ossRegisters[HUAWEI] = HuaWeiService()

        ossRegisters[MINIO] = MinioAWSService()
    }

    @JvmStatic
    fun registerOSS(key: String, service: OSSService) {
        ossRegisters[key] = service
    }

    fun <T> ossOperation(providerKey: String, operateBlock: (OSSService, OSSClientCallback) -> T): T {
        val tenant = UserInfo.tenant ?: throw Exception("企业信息为空")
        val cloudServ = tenant.cloudServ
        // Each suffixed key falls back to the default storage when its slot is null. For example,
        // "storage-1y" with no storage1y uses cloudServ.storage. Unknown keys use the default as
        // well.
        val storage = when (providerKey) {
            "storage" -> cloudServ.storage
            "storage-1d" -> cloudServ.storage1d ?: cloudServ.storage
            "storage-1y" -> cloudServ.storage1y ?: cloudServ.storage
            "storage-3m" -> cloudServ.storage3m ?: cloudServ.storage
            else -> {
                cloudServ.storage
            }
        }

        val callback = object : OSSClientCallback {

            // Derived from the configuration's hashCode, so equal configurations give the same ID.
            override val uniqueID: String
                get() = "${storage.hashCode()}"

            override fun getCredentialProvider(): CredentialProvider? {
                // A token is requested on every call. When none is available, the service gets
                // null credentials.
                val providerToken = ProviderTokenMaintainer.syncGetProviderToken()
                if (providerToken != null) {
                    return CredentialProvider(providerToken.accesskeyID, providerToken.accessKeySecret, providerToken.expiration, providerToken.securityToken)
                } else {
                    return null
                }
            }

            override fun getStorageProvider(): JSONObject = storage.rawValue
        }

        // The tenant and provider are both checked before operateBlock runs, so a failed lookup
        // never reaches the service.
        val service = ossRegisters[storage.provider] ?: throw Exception("不支持该OSS, 请先进行OSS注册")

        return operateBlock(service, callback)
    }
}
