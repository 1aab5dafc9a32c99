package com.ixrenix.apaas.servicese.loginmodule

/**
 * What one login run has collected so far: tenants and the chosen tenant/product, account and
 * positions and the chosen position.
 */
class LoginRecordInfo {
    var tenants: Array<Tenant>? = null
    var choiceTenant: Tenant? = null
    var choiceProductVersion: Tenant.ProductVersion? = null
    var accountInfo: AccountInfo? = null
    var positions: Array<Position>? = null
    var choicePosition: Position? = null
}
