/*
 * Reports the SMS login outcome to its handler as a BizResult.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

/**
 * 短信登录完成方法
 */
internal fun smsLoginSucceeded(completionHandler: (BizResult<Map<String, Any?>>) -> Int) {
    completionHandler.invoke(BizResult(BizResult.noError))
}

/**
 * 短信登录完成方法(错误异常)
 */
internal fun smsLoginFailed(completionHandler: (BizResult<Map<String, Any?>>) -> Int, exp: Exception) {
    // Two arguments pick the secondary constructor, which stores exp and leaves data null.
    completionHandler.invoke(BizResult(BizResult.anyError, exp))
}
