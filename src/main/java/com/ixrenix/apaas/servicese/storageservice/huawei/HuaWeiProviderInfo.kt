/*
 * Reads the provider name, bucket, endpoint and URL from the provider JSON, which is also handed
 * to OSSProviderInfo. Any value that is missing or not a string becomes an empty string.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class HuaWeiProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val provider: String
    val storageBucket: String
    val storageEndpoint: String
    val storageUrl: String

    init {
        provider = json.opt("provider") as? String ?: ""
        storageBucket = json.opt("storagebucket") as? String ?: ""
        storageEndpoint = json.opt("storageendpoint") as? String ?: ""
        storageUrl = json.opt("storageurl") as? String ?: ""
    }
}
