/*
 * Posts a logout request to the stored URI through the supplied service task and returns that
 * task's HTTP result unchanged.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

/**
 * 登出请求函数
 * @param uri 请求地址
 * @see BizHttpOKResult Http请求结果处理类
 * */
internal class LogoutFunction(private val uri:String):(BizServiceTask) -> BizHttpOKResult{
    override fun invoke(it: BizServiceTask): BizHttpOKResult {
        return it.postBizURIRequest2(uri,"")
    }
}
