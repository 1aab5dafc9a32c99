package com.ixrenix.apaas.servicese.storageservice

import org.json.JSONObject

/** Storage settings of a tenant (provider, storagebucket, storageendpoint, storageurl). */
open class OSSProviderInfo(val json: JSONObject) {
    protected fun string(key: String): String = json.optString(key, "")
}
