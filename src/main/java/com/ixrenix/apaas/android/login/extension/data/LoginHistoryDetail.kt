package com.ixrenix.apaas.android.login.extension.data

/**
 * 登录历史
 *
 */
data class LoginHistoryDetail(val from: String? = null,
                              val sysInfo: String? = null,
                              val time: String? = null)
