package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask

/**
 * 登录请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizNoErrResult 无错误处理结果类
 * */
internal class LoginRequestFunction(private val uri: String, private val body:Map<String,Any>):(BizServiceTask)->BizNoErrResult{
    /**
     * Unlike the other requests, this body may hold values that are not String.
     */
    override fun invoke(it: BizServiceTask): BizNoErrResult {
        return it.postBizURIRequest(uri,body)
    }
}
