package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

/**
 * 登录检查更新请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizHttpOKResult Http请求结果处理类
 * */
internal class LoginCheckUpdateRetFunction(private val uri: String, private val body:Map<String,String>):((BizServiceTask)->BizHttpOKResult){
    /**
     * Unlike the login requests, this uses postBizURIRequest2, so the caller gets the HTTP result
     * type.
     */
    override fun invoke(it: BizServiceTask): BizHttpOKResult {
       return it.postBizURIRequest2(uri,body)
    }
}
