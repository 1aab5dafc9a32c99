package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class HuaWeiProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val provider: String
    val storageBucket: String
    val storageEndpoint: String
    val storageUrl: String

    init {
        // Missing keys or non-string values fall back to "", so partial JSON never fails
        // construction.
        provider = json["provider"] as? String ?: ""
        storageBucket = json["storagebucket"] as? String ?: ""
        storageEndpoint = json["storageendpoint"] as? String ?: ""
        storageUrl = json["storageurl"] as? String ?: ""
    }
}
