package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

/**
 * 职位登录检查更新请求函数
 * @param uri 请求地址
 * @param body 请求数据
 * @see BizHttpOKResult Http请求结果处理类
 * */
internal class PositionLoginCheckUpdateRetFunction(private val uri: String, private val body:Map<String,String>):((BizServiceTask)->BizHttpOKResult){
    /**
     * Makes the same request as LoginCheckUpdateRetFunction and returns the HTTP result from
     * postBizURIRequest2.
     */
    override fun invoke(it: BizServiceTask): BizHttpOKResult {
        return it.postBizURIRequest2(uri,body)
    }
}
