package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 没有用户登录信息
 */
open class UserInfoMissingException(message: String) : Exception(message)
