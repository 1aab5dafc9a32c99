package com.ixrenix.apaas.android.login.extension.data

/**
 * 登录设备
 *
 */
data class LoginDeviceDetail(
    val deviceName: String? = null,
    val lastLoginTime: String? = null
)
