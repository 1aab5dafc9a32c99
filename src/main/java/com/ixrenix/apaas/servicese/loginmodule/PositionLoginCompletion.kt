/*
 * Reports a successful position login by handing the handler a no-error result.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

/**
 * 职位登录完成方法
 * @see BizResult 存储业务服务返回成功/异常结果
 * */
internal suspend fun positionLoginCompletion(completionHandler:(BizResult<Map<String,Any>>)->Int){
    // The handler's returned Int is ignored.
    completionHandler.invoke(BizResult(BizResult.noError))
}
