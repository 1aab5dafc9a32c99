/*
 * Token credentials as parsed from refreshToken, with slsToken building a new SLSToken from the
 * four fields on each read.
 */
package com.ixrenix.apaas.flylog.service

import com.ixrenix.apaas.flylog.alislsservice.SLSToken

internal class SLSTokenModel(
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val expiration: Long
) {
    val slsToken: SLSToken
        get() = SLSToken(
            accessKeyId,
            accessKeySecret,
            securityToken,
            expiration
        )
}
