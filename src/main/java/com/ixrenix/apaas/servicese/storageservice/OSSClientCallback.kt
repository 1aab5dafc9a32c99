package com.ixrenix.apaas.servicese.storageservice

import org.json.JSONObject

/** What a storage service needs for one operation: the storage settings and current credentials. */
interface OSSClientCallback {
    /** Same for the same storage settings; clients are cached under it. */
    val uniqueID: String

    fun getCredentialProvider(): CredentialProvider?

    fun getStorageProvider(): JSONObject
}
