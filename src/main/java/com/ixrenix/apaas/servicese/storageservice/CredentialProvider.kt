package com.ixrenix.apaas.servicese.storageservice

/** Temporary storage credentials from the business server (/api/teapi/auth/servtoken). */
class CredentialProvider(
    val accessKeyID: String,
    val accessKeySecret: String,
    val expiration: String?,
    val securityToken: String
)
