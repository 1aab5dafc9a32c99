package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask

/**
 * 获取账号信息请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizNoErrResult 无错误处理结果类
 * */
internal class GetAccountInfoRequestFunction(private val uri: String, private val body:Map<String,String>):(BizServiceTask)-> BizNoErrResult{
    /**
     * Uses postBizURIRequest, so the result is a BizNoErrResult rather than a BizHttpOKResult.
     */
    override fun invoke(it: BizServiceTask): BizNoErrResult {
        return it.postBizURIRequest(uri,body)
    }
}
