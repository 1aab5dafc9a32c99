package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 用户中断了登录（取消选择、去修改密码）
 */
class LoginInterruptException(message: String) : Exception(message)
