package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * FileDescription: 账户信息为空异常
 */
class AccountInfoMissingException : UserInfoMissingException("用户帐号信息为空")
