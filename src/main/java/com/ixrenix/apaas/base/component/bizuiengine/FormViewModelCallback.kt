package com.ixrenix.apaas.base.component.bizuiengine

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext

//用于ViewModel 内回调的协议
interface FormViewModelCallback {

    /**
     * Typed Any?, so callers must cast to the concrete cache type.
     */
    val pageCacheOperation:Any?
    //获取页面缓存数据
    fun getPageCache(key:String):Any?
    //设置页面缓存数据
    fun setPageCache(key:String,value:Any)
    val navigationParam: Map<String,Any>?
    val activity: Activity?
    fun execEvent(eventContext: EventContext, completion: EventCompletionCallback?)

    @Throws(Exception::class)
    fun parseLogicExpression(logicExpression: String): String?

    //获取界面关联的ViewModel 管理对象
    val pageDataVMSet:Any?

    //获取当前的界面信息
    val pageBean:PageBean?


    // Defaults to null for implementations that provide no probe.
    val pageSpanProbe: Any? get() = null
}
