package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 登录数据解析失败
 */
class LoginProcessException(cause: Throwable) : Exception(cause)
