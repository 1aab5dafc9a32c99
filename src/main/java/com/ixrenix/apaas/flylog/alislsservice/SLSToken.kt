/*
 * Credentials delivered by TokenUpdate; AliSLSService.setToken applies the key pair and token.
 */
package com.ixrenix.apaas.flylog.alislsservice

class SLSToken(val accessKeyId: String, val accessKeySecret: String, val securityToken: String,
               val expiration: Long)
