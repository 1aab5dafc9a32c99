package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask

/**
 * 选择租户请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizNoErrResult 无错误处理结果类
 * */
internal class ChooseTenantRequestFunction(private val uri: String, private val body: Map<String,String>):(BizServiceTask)-> BizNoErrResult{
    /**
     * This is the same call as device binding; only the uri and body passed in differ.
     */
    override fun invoke(it: BizServiceTask): BizNoErrResult {
        return it.postBizURIRequest(uri,body)
    }
}
