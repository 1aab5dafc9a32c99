package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask

/**
 * 设备绑定请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizNoErrResult 无错误处理结果类
 * */
internal class BindingDeviceRequestFunction(private val uri: String, private val body: Map<String,String>):(BizServiceTask)-> BizNoErrResult{
    /**
     * The body map goes to postBizURIRequest unchanged, and no checks are made here.
     */
    override fun invoke(it: BizServiceTask): BizNoErrResult {
        return it.postBizURIRequest(uri,body)
    }
}
