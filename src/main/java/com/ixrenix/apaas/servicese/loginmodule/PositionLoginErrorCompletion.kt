package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

/**
 * 职位登录完成方法(错误异常)
 * @see BizResult 存储业务服务返回成功/异常结果
 * @param exp 登录异常信息
 * */
internal suspend fun positionLoginErrorCompletion(completionHandler:(BizResult<Map<String,Any>>)->Int,exp: Exception?){
    // Always reports anyError and passes exp on as is, even when it is null.
    completionHandler.invoke(BizResult(BizResult.anyError, exp))
}
