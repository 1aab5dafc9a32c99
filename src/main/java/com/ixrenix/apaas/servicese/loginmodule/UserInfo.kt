package com.ixrenix.apaas.servicese.loginmodule

/**
 * The logged-in user of this process: the chosen tenant, the account and the chosen position,
 * stored by LoginOperation after a login and cleared on logout. tenantCode is the enterprise's
 * tenant code, sent as header "tecode" before and after login.
 */
class UserInfo {
    companion object {
        @Volatile
        @get:JvmName("tenant")
        var tenant: Tenant? = null
            private set

        @Volatile
        @get:JvmName("accountInfo")
        var accountInfo: AccountInfo? = null
            private set

        @Volatile
        private var position: Position? = null

        @Volatile
        var tenantCode: String? = null
            private set

        /**
         * Folder name of the user's own data: "<accountcode>-<positionid>" (the form UserConfig
         * rebuilds from the last login record).
         */
        @get:JvmName("userUniqueID")
        val userUniqueID: String
            get() = "${accountInfo?.accountCode ?: ""}-${position?.positionID ?: ""}"

        @JvmStatic
        fun getAccountInfo(): AccountInfo? = accountInfo

        @JvmStatic
        fun getTenant(): Tenant? = tenant

        @JvmStatic
        fun getPosition(): Position? = position

        @JvmStatic
        fun getUserUniqueID(): String = userUniqueID

        @JvmStatic
        fun storeCache(tenant: Tenant, accountInfo: AccountInfo, position: Position) {
            this.tenant = tenant
            this.accountInfo = accountInfo
            this.position = position
        }

        @JvmStatic
        fun storeEntTenantCode(tenantCode: String) {
            this.tenantCode = tenantCode
        }

        @JvmStatic
        fun clearTenantCode() {
            tenantCode = null
        }

        /**
         * True while no login has stored tenant, account and position.
         */
        @JvmStatic
        fun isIncomplete(): Boolean = tenant == null || accountInfo == null || position == null

        @JvmStatic
        fun clear() {
            tenant = null
            accountInfo = null
            position = null
        }
    }
}
