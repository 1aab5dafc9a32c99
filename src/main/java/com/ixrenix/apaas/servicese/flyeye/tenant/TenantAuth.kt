package com.ixrenix.apaas.servicese.flyeye.tenant

import com.ixrenix.apaas.servicese.flyeye.FlyEye

/**
 * The telemetry settings of the logged-in tenant, taken when its base data is loaded: the
 * tenant's switch is the app's telemetry switch (FlyEye), with no further config.
 */
object TenantAuth {
    var tenantConfig: TenantConfig? = null
        private set

    fun updateConfig() {
        tenantConfig = TenantConfig(FlyEye.isEnable, emptyMap())
    }
}
