/*
 * Holds a tenant's enable flag together with its configuration value map.
 */
package com.ixrenix.apaas.servicese.flyeye.tenant

class TenantConfig(val enable: Boolean, val config: Map<String, Any>)
