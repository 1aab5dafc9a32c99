package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 登录过程中可向用户说明的错误（网络不可用、没有租户或岗位等）
 */
class LoginOperationException(message: String) : Exception(message)
