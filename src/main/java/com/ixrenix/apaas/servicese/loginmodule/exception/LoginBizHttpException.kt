package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 登录时的网络请求错误
 */
class LoginBizHttpException(message: String?, cause: Throwable) : Exception(message, cause)
