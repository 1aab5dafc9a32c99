package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

/**
 * 登录检查更新请求函数
 * @param operation 对应LoginOperation
 * @see LoginOperation 登录操作类
 * */
internal class LoginCheckUpdateRequestFunction(private val operation: LoginOperation):((String,Map<String,String>)->BizHttpOKResult){
    /**
     * Runs LoginCheckUpdateRetFunction through the operation's task group.
     */
    override fun invoke(uri: String, body: Map<String, String>): BizHttpOKResult {
        return operation.taskGroup.request(BizServiceTask::class, LoginCheckUpdateRetFunction(uri,body))
    }
}
