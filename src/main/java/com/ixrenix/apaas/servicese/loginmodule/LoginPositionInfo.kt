package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.TokenStore

/**
 * Position to switch to, with the tenant and tokens of the current login
 * (LoginOperation.makeLoginPositionInfo).
 */
class LoginPositionInfo(val positionID: String) {
    val tenant: Tenant? = UserInfo.tenant
    val token: String = TokenStore.token
    val tokenExpires: String = TokenStore.tokenExpires
    val refreshToken: String = TokenStore.refreshToken
}
