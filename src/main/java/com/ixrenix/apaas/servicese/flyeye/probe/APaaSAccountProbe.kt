/*
 * Wraps account and tenant details as a probe: each constructor value, empty by default, is stored
 * on the AccountProbe base when the object is built.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.AccountProbe

class APaaSAccountProbe(
    val envName: String = "",// 环境名
    val mbCode: String = "",// 前台编号
    val accountCode: String = "",// 账号编号
    val tenantCode: String = "",// 租户编号
    val tenantName: String = "",// 租户名称
    val positionName: String = "",// 职位名称
    val userName: String = "",// 用户名
    val userinfoName: String = "",// 用户信息
    ) : AccountProbe() {

    /**
     * Each value goes through set under a lowercase key; since every parameter has a default, no
     * key is ever missing.
     */
    init {
        set("envname", envName)
        set("tenantcode", tenantCode)
        set("tenantname", tenantName)
        set("mbcode", mbCode)
        set("positionname", positionName)
        set("accountcode", accountCode)
        set("userinfoname", userinfoName)
        set("username", userName)
    }

}
