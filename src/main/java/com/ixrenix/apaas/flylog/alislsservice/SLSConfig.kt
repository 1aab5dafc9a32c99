/*
 * Credentials plus expiration passed to AliSLSService.setConfig to reset producer security.
 */
package com.ixrenix.apaas.flylog.alislsservice

class SLSConfig(val accessKeyId: String, val accessKeySecret: String, val securityToken: String, val expiration: Long)
